/*
 * Tests MainActivity's agreement flow under Robolectric. The agreement text is four string
 * resources joined together, with the second and third pieces as blue links that open
 * WebViewActivity. Agreeing loads Cordova's start page and makes the UtilityTool plugin available.
 * Closing or pressing back finishes the activity, and scanAction leads to ScanActivity. The
 * agreedPlugin helper is also used by UtilityToolTest to get a ready plugin.
 */
package com.quaderex.spark;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.widget.TextView;

import org.apache.cordova.CordovaInterfaceImpl;
import org.apache.cordova.engine.SystemWebView;
import org.apache.cordova.jwtool.UtilityTool;
import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * JUnit creates a new test instance for each test, so every test gets a freshly set-up
     * activity.
     */
    private final ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
    private final MainActivity activity = controller.get();
    /**
     * Taken right after setup, so it is the privacy dialog that onCreate showed.
     */
    private final ShowPrivacyDialog dialog = (ShowPrivacyDialog) ShadowDialog.getLatestDialog();

    /** The web view that Cordova puts on screen, with id 100. */
    static SystemWebView webView(MainActivity activity) {
        return activity.findViewById(100);
    }

    public static UtilityTool agreedPlugin(MainActivity activity) {
        // Agreeing triggers loadUrl, so the web view and its plugin manager exist before the
        // plugin is looked up by its service name.
        ShadowDialog.getLatestDialog().findViewById(R.id.splash_agree_b).performClick();
        return (UtilityTool) webView(activity).getCordovaWebView().getPluginManager().getPlugin("UtilityTool");
    }

    @Test
    public void startShowsAgreementWithTwoBlueLinks() {
        assertTrue(dialog.isShowing());
        TextView text = dialog.findViewById(R.id.privacy_text);
        String piece1 = activity.getString(R.string.splash_privacy_content1);
        String piece2 = activity.getString(R.string.splash_privacy_content2);
        String piece3 = activity.getString(R.string.splash_privacy_content3);
        // The displayed text must be exactly the four pieces joined in order, with nothing added
        // between them.
        assertEquals(piece1 + piece2 + piece3 + activity.getString(R.string.splash_privacy_content4), text.getText().toString());
        Spanned spanned = (Spanned) text.getText();
        ClickableSpan[] links = spanned.getSpans(0, spanned.length(), ClickableSpan.class);
        assertEquals(2, links.length);
        // The first link starts where piece1 ends, and the second covers exactly piece3. With
        // pieces of 10, 6 and 8 characters, the links start at 10 and 16, and the second ends at
        // 24.
        assertEquals(piece1.length(), spanned.getSpanStart(links[0]));
        assertEquals(piece1.length() + piece2.length(), spanned.getSpanStart(links[1]));
        assertEquals(piece1.length() + piece2.length() + piece3.length(), spanned.getSpanEnd(links[1]));
        // Only the first character of the first link is checked for the blue color span.
        ForegroundColorSpan[] colors = spanned.getSpans(piece1.length(), piece1.length() + 1, ForegroundColorSpan.class);
        assertEquals(Color.BLUE, colors[0].getForegroundColor());

        // Each link opens WebViewActivity with its own fixed statement page in the
        // "jumpWebViewUrl" extra.
        links[0].onClick(text);
        Intent web = shadowOf(activity).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), web.getComponent().getClassName());
        assertEquals("https://www.zpspark.com/statementUser.html", web.getStringExtra("jumpWebViewUrl"));
        links[1].onClick(text);
        assertEquals("https://www.zpspark.com/statementApp.html",
                shadowOf(activity).getNextStartedActivity().getStringExtra("jumpWebViewUrl"));
        // Following a link leaves the agreement open and the activity alive.
        assertFalse(activity.isFinishing());
    }

    @Test
    public void agreeLoadsStartPageWithUtilityTool() {
        assertNotNull(agreedPlugin(activity));
        assertFalse(dialog.isShowing());
        assertFalse(activity.isFinishing());
        // The last loaded URL is the start page inside the app's www assets.
        assertEquals("file:///android_asset/www/index.html", shadowOf(webView(activity)).getLastLoadedUrl());
    }

    @Test
    public void closeAndBackFinish() {
        dialog.findViewById(R.id.splash_close_b).performClick();
        assertTrue(activity.isFinishing());

        // A second activity is needed because the first one is already finishing; the back press
        // goes to its own dialog.
        MainActivity other = Robolectric.buildActivity(MainActivity.class).setup().get();
        ShadowDialog.getLatestDialog().onBackPressed();
        assertTrue(other.isFinishing());
    }

    @Test
    public void scanActionOpensScanner() throws Exception {
        // From MainActivity the plugin posts the tag event, and the EventBus subscriber starts
        // ScanActivity.
        assertTrue(agreedPlugin(activity).execute("scanAction", new JSONArray(), null));
        assertEquals(ScanActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        // With another activity as host, the test expects the plugin to start ScanActivity
        // directly with "permissionRequest" set to "2".
        DeviceInfoActivity host = Robolectric.buildActivity(DeviceInfoActivity.class).setup().get();
        UtilityTool tool = new UtilityTool();
        tool.privateInitialize("UtilityTool", new CordovaInterfaceImpl(host), null, null);
        assertTrue(tool.execute("scanAction", new JSONArray(), null));
        Intent scan = shadowOf(host).getNextStartedActivity();
        assertEquals(ScanActivity.class.getName(), scan.getComponent().getClassName());
        assertEquals("2", scan.getStringExtra("permissionRequest"));
    }
}
