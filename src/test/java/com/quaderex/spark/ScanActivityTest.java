/*
 * Tests ScanActivity by driving Robolectric's shadow camera. Synthetic preview frames are built
 * with a QR code drawn into the luminance plane, pointing at a loopback server or at a closed
 * port. Each frame is fed through the preview callback, and the main looper is polled until the
 * background address check posts its result. The tests cover a reachable code, an unreachable code
 * with the dialog closed and scanning resumed, a frame with no code, and a refused permission.
 */
package com.quaderex.spark;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.os.Looper;
import android.view.SurfaceView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import org.apache.cordova.jwtool.UtilityToolTest;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;
import java.util.function.Supplier;

@RunWith(RobolectricTestRunner.class)
public class ScanActivityTest {

    private ActivityController<ScanActivity> controller;
    private Camera camera;

    private ScanActivity startScanning() {
        // The permission is granted before setup, so onCreate does not request it and the camera
        // can open from the surface callback.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        controller = Robolectric.buildActivity(ScanActivity.class).setup();
        ScanActivity activity = controller.get();
        SurfaceView preview = activity.findViewById(R.id.surfaceView);
        // Robolectric's fake holder does not create a surface by itself; firing surfaceCreated on
        // every registered callback is what opens the camera.
        shadowOf(preview).getFakeSurfaceHolder().getCallbacks().forEach(callback -> callback.surfaceCreated(preview.getHolder()));
        // The activity keeps the camera in a private field, so it is read by reflection.
        camera = ReflectionHelpers.getField(activity, "camera");
        assertTrue(shadowOf(camera).isPreviewing());
        return activity;
    }

    /** A preview frame (luminance plane first) at the camera's preview size, holding the text as a QR code. */
    private byte[] frame(String text) throws Exception {
        Camera.Size size = camera.getParameters().getPreviewSize();
        // One luminance byte per pixel, followed by half as many bytes again for color. A 640 by
        // 480 preview gives 307200 plus 153600, or 460800 bytes.
        byte[] data = new byte[size.width * size.height * 3 / 2];
        // 255 is white, so with a null text the frame is blank and has no code.
        Arrays.fill(data, (byte) 255);
        if (text != null) {
            // The code is a square with the side of the preview height, drawn at the top left;
            // this needs the height to be no larger than the width.
            BitMatrix code = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, size.height, size.height);
            for (int y = 0; y < size.height; y++) {
                for (int x = 0; x < size.height; x++) {
                    // Rows are width bytes apart, and dark modules become 0.
                    data[y * size.width + x] = code.get(x, y) ? 0 : (byte) 255;
                }
            }
        }
        return data;
    }

    /** Runs the main looper until the address check, made on another thread, has delivered its result. */
    private <T> T await(Supplier<T> result) throws InterruptedException {
        // At most 200 rounds of 25 ms, about five seconds, before the test fails; each round runs
        // the tasks posted to the main looper.
        for (int i = 0; i < 200; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            T value = result.get();
            if (value != null) {
                return value;
            }
            Thread.sleep(25);
        }
        throw new AssertionError("no result");
    }

    @Test
    public void reachableCodeOpensWebPage() throws Exception {
        ScanActivity activity = startScanning();
        String url = UtilityToolTest.answeringServer();
        shadowOf(camera).invokePreviewCallback(frame(url));
        Intent web = await(() -> shadowOf(activity).getNextStartedActivity());
        assertEquals(WebViewActivity.class.getName(), web.getComponent().getClassName());
        assertEquals(url, web.getStringExtra("jumpWebViewUrl"));
        // After a reachable code the scanner finishes itself.
        assertTrue(activity.isFinishing());

        controller.pause().stop();
        // Pause and stop must release the camera.
        assertTrue(shadowOf(camera).isReleased());
    }

    @Test
    public void unreachableCodeShowsDialogAndClosingResumes() throws Exception {
        ScanActivity activity = startScanning();
        byte[] unreachable = frame(UtilityToolTest.unansweredUrl());
        shadowOf(camera).invokePreviewCallback(unreachable);
        // The wait lasts until the newest dialog is the network dialog.
        Dialog dialog = await(() -> ShadowDialog.getLatestDialog() instanceof ShowNetStatusDialog ? ShadowDialog.getLatestDialog() : null);
        assertTrue(dialog.isShowing());

        dialog.findViewById(R.id.close_btn).performClick();
        shadowOf(camera).invokePreviewCallback(unreachable);
        // A second check of the same frame must show a new dialog, which proves that closing the
        // first one resumed decoding.
        assertNotSame(dialog, await(() -> ShadowDialog.getLatestDialog() != dialog ? ShadowDialog.getLatestDialog() : null));
        // An unreachable code never opens the web page.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void frameWithoutCodeKeepsScanning() throws Exception {
        ScanActivity activity = startScanning();
        shadowOf(camera).invokePreviewCallback(frame(null));
        // A frame without a code starts no background check, so one idle pass is enough to show
        // that nothing happened.
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void refusedCameraPermissionCloses() {
        Intent intent = new Intent().putExtra("permissionRequest", "2");
        ScanActivity activity = Robolectric.buildActivity(ScanActivity.class, intent).setup().get();
        // The request code is taken from the extra.
        assertEquals(2, shadowOf(activity).getLastRequestedPermission().requestCode);
        activity.onRequestPermissionsResult(2, new String[]{Manifest.permission.CAMERA}, new int[]{PackageManager.PERMISSION_DENIED});
        // A denial finishes the scanner.
        assertTrue(activity.isFinishing());
    }
}
