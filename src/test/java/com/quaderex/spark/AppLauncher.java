/*
 * Starts whichever activity the manifest names as launcher, under Robolectric, the same way
 * Android does. It then prints the app name, the activity's class name and the agreement text with
 * its two button labels, taken from the dialog shown on start. It asserts nothing.
 */
package com.quaderex.spark;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * Not a test: starts the app's launcher activity under Robolectric, as Android starts it from the
 * manifest, and prints what the screen shows. Run with: mvn -B test -Dtest=AppLauncher
 */
@RunWith(RobolectricTestRunner.class)
public class AppLauncher {

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The launcher is resolved from the manifest instead of being named, so a change of
        // launcher activity is picked up here.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        // setup runs create, start and resume, so MainActivity has already shown its privacy
        // dialog when this returns.
        Robolectric.buildActivity(launcher, launch).setup();

        // The latest dialog is the one shown in onCreate; the view ids below belong to its layout.
        Dialog dialog = ShadowDialog.getLatestDialog();
        System.out.println(app.getString(R.string.app_name) + ": " + launcher.getSimpleName());
        System.out.println(((TextView) dialog.findViewById(R.id.privacy_text)).getText());
        System.out.println("[" + ((TextView) dialog.findViewById(R.id.splash_close_b)).getText() + "]  ["
                + ((TextView) dialog.findViewById(R.id.splash_agree_b)).getText() + "]");
    }
}
