/*
 * Tests CheckUtils' two ways of detecting a tablet. One reads the ro.build.characteristics
 * property, and the other uses the screen the context reports. The second is checked before and
 * after Robolectric's display is switched to a large configuration.
 */
package com.quaderex.spark.tool;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSystemProperties;

@RunWith(RobolectricTestRunner.class)
public class CheckUtilsTest {

    @Test
    public void isPadReadsBuildCharacteristics() {
        ShadowSystemProperties.override("ro.build.characteristics", "tablet");
        assertTrue(CheckUtils.isPad());
        // An empty value, like any value without the tablet flag, gives false.
        ShadowSystemProperties.override("ro.build.characteristics", "");
        assertFalse(CheckUtils.isPad());
    }

    @Test
    public void isPadCutsAtSevenInches() {
        Context context = RuntimeEnvironment.getApplication();
        // Robolectric's default display counts as a phone for both checks.
        assertFalse(CheckUtils.isPad(context));
        assertFalse(CheckUtils.isTablet(context));
        // setQualifiers changes the configuration that the same context reports, so no new context
        // is needed.
        RuntimeEnvironment.setQualifiers("w800dp-h1280dp-large");
        assertTrue(CheckUtils.isPad(context));
        assertTrue(CheckUtils.isTablet(context));
    }
}
