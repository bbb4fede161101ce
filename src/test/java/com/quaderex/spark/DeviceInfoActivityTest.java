/*
 * Checks that DeviceInfoActivity fills its four text views and that its buttons work. The next
 * button opens WebViewActivity with a report address carrying a key parameter, and the back button
 * finishes the activity. The device-type property is overridden first, so the device-type text is
 * fixed whatever machine runs the test.
 */
package com.quaderex.spark;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSystemProperties;

@RunWith(RobolectricTestRunner.class)
public class DeviceInfoActivityTest {

    @Test
    public void showsDeviceTextsAndOpensReport() {
        // Must be set before the activity is built, because the texts are filled in during setup.
        ShadowSystemProperties.override("ro.build.characteristics", "tablet");
        DeviceInfoActivity activity = Robolectric.buildActivity(DeviceInfoActivity.class).setup().get();

        // Under Robolectric the test expects the fixed failure text for the device ID.
        assertEquals("设备ID：获取失败", ((TextView) activity.findViewById(R.id.deviceId)).getText().toString());
        // The expected size comes from the activity's own screenSize method, so the assertion does
        // not depend on the emulated display.
        assertTrue(((TextView) activity.findViewById(R.id.otherInfo)).getText().toString().contains("屏幕尺寸：" + activity.screenSize(activity)));
        assertTrue(((TextView) activity.findViewById(R.id.screenInfo)).getText().toString().startsWith(
                "widthPixels：" + activity.getResources().getDisplayMetrics().widthPixels));
        assertEquals("DeviceS Type:tablet", ((TextView) activity.findViewById(R.id.DeviceTypeInfo)).getText().toString());

        activity.findViewById(R.id.nextBtn).performClick();
        Intent web = shadowOf(activity).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), web.getComponent().getClassName());
        // Only the prefix is checked, because the value of the key parameter differs from run to
        // run.
        assertTrue(web.getStringExtra("jumpWebViewUrl").startsWith("https://app.quaderex.cn/dimage/index.html?key="));

        activity.findViewById(R.id.backBtn).performClick();
        // The back button finishes the activity instead of going to another screen.
        assertTrue(activity.isFinishing());
    }
}
