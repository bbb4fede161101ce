/*
 * Launches the app by showing the privacy agreement dialog in onCreate and then waiting for an
 * answer. Agreeing loads Cordova's start page, refusing finishes the activity, and a link in the
 * agreement opens WebViewActivity. While alive, the activity is registered on the default EventBus
 * and opens ScanActivity when the scan tag arrives. The registration made in onCreate is paired
 * with the unregister in onDestroy.
 */
package com.quaderex.spark;

import android.content.Intent;
import android.os.Bundle;

import com.quaderex.spark.tool.MessageEvent;
import com.quaderex.spark.tool.SM2Cipher;

import org.apache.cordova.CordovaActivity;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Launcher: shows the agreement first and loads Cordova's start page only once it is agreed to.
 */
public class MainActivity extends CordovaActivity implements ShowPrivacyDialog.ShowPrivacyPresent {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Before any plugin call, since SM2Cipher reads everything through this context.
        SM2Cipher.getInstance().InitSM2Cliper(this);
        EventBus.getDefault().register(this);

        ShowPrivacyDialog privacyDialog = new ShowPrivacyDialog(this);
        privacyDialog.bindShowDialogPresent(this);
        // The start page is not loaded here: loadUrl runs only from clickAgreeAction, so the web
        // view stays empty until the user agrees.
        privacyDialog.show();
    }

    @Override
    public void clickAgreeAction(Boolean agree) {
        if (agree) {
            loadUrl(launchUrl);
        } else {
            // The tests show that both the dialog's close button and a back press on it lead here
            // and finish the activity.
            finish();
        }
    }

    @Override
    public void clickUrlAction(String url) {
        WebViewActivity.startSelf(this, url);
    }

    /**
     * UtilityTool's scanAction posts "MainActivity" while this activity is current.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(MessageEvent event) {
        // ThreadMode.MAIN delivers the event on the UI thread, so the activity is started there
        // whichever thread posted it.
        if ("MainActivity".equals(event.getMessage())) {
            startActivity(new Intent(this, ScanActivity.class));
        }
    }

    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }
}
