/*
 * Runs a camera QR scanner. The preview only starts once both the camera permission and the
 * surface are present, so startCamera is called from the permission result and from surfaceCreated
 * and opens the camera on whichever call comes second. Each preview frame is decoded until one
 * yields text. The decoding flag then stops further frames while a background thread checks the
 * address. The result comes back on the UI thread and either opens WebViewActivity and finishes,
 * or shows a network dialog whose button turns decoding back on.
 */
package com.quaderex.spark;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.os.Bundle;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.quaderex.spark.tool.SM2Cipher;

import java.io.IOException;

/**
 * QR scanner: decodes camera preview frames, checks the scanned address off the main thread and
 * opens it, or tells that it can't be reached.
 */
public class ScanActivity extends Activity implements SurfaceHolder.Callback, Camera.PreviewCallback,
        ShowNetStatusDialog.ShowNetStatusPresent {

    private static final String TAG = "ScanActivity";

    private SurfaceHolder surfaceHolder;
    /**
     * Set only by the surface callbacks; startCamera refuses to open the camera while this is
     * false.
     */
    private boolean surfaceReady;
    /**
     * Null whenever no camera is open; releaseCamera always resets it, so a non-null value marks
     * an open camera.
     */
    private Camera camera;
    /**
     * Size of the preview frames handed to onPreviewFrame, read from the camera parameters and
     * passed to ZxingUtils.decode.
     */
    private int previewWidth;
    private int previewHeight;
    /**
     * False from a decoded text until its address is opened or the network dialog is closed.
     */
    private boolean decoding = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_scan);
        surfaceHolder = ((SurfaceView) findViewById(R.id.surfaceView)).getHolder();
        surfaceHolder.addCallback(this);
        // When the permission is already granted nothing is requested, and the camera opens from
        // surfaceCreated instead.
        if (checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            String request = getIntent().getStringExtra("permissionRequest");
            // The request code comes from the "permissionRequest" extra, parsed as an integer and
            // defaulting to 2; a non-numeric extra throws NumberFormatException.
            requestPermissions(new String[]{Manifest.permission.CAMERA}, request == null ? 2 : Integer.parseInt(request));
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // The request code is not checked, and an empty result, as on a cancelled request,
        // finishes the activity like a denial.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            // May return without opening anything if the surface is not ready yet; surfaceCreated
            // calls startCamera again.
            startCamera();
        } else {
            finish();
        }
    }

    /**
     * Opens the camera once both the permission and the preview surface are there.
     */
    private void startCamera() {
        // The guard makes repeated calls harmless: an open camera, a missing surface or a missing
        // permission all return early.
        if (camera != null || !surfaceReady
                || checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        try {
            camera = Camera.open();
            // Rotates only the on-screen preview. The frame bytes keep the sensor's layout, which
            // is why the unrotated preview size is used for decoding.
            camera.setDisplayOrientation(90);
            camera.setPreviewDisplay(surfaceHolder);
            Camera.Size size = camera.getParameters().getPreviewSize();
            previewWidth = size.width;
            previewHeight = size.height;
            camera.setPreviewCallback(this);
            camera.startPreview();
        } catch (IOException | RuntimeException e) {
            Log.e(TAG, "Cannot open the camera.", e);
            // A failure after Camera.open leaves camera non-null; releasing here closes it and
            // resets the field, so a later startCamera can try again.
            releaseCamera();
        }
    }

    private void releaseCamera() {
        if (camera != null) {
            // The callback is cleared before stopping and releasing, so no frame is delivered for
            // a released camera.
            camera.setPreviewCallback(null);
            camera.stopPreview();
            camera.release();
            camera = null;
        }
    }

    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        // Frames are dropped while an address check or the network dialog is pending.
        if (!decoding) {
            return;
        }
        // A null result means the frame held no readable code, and scanning simply continues with
        // the next frame.
        final String text = ZxingUtils.decode(previewWidth, previewHeight, data);
        if (text == null) {
            return;
        }
        // Cleared before the thread starts, so frames that arrive during the check are ignored and
        // only one check runs at a time.
        decoding = false;
        // The reachability check runs on a new thread, and its answer is handed back to the UI
        // thread through runOnUiThread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                final boolean reachable = SM2Cipher.getInstance().getSCanUrlNetStatus(text);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showResult(text, reachable);
                    }
                });
            }
        }).start();
    }

    private void showResult(String url, boolean reachable) {
        // The activity may have finished while the check was running; in that case the result is
        // discarded.
        if (isFinishing()) {
            return;
        }
        if (reachable) {
            WebViewActivity.startSelf(this, url);
            // Finishing right after the start means that going back from the web page does not
            // return to the scanner.
            finish();
        } else {
            // decoding stays false while the dialog is up, so no new check starts until
            // clickBtnAction.
            ShowNetStatusDialog netStatusDialog = new ShowNetStatusDialog(this);
            netStatusDialog.bindNetStatusPresent(this);
            netStatusDialog.show();
        }
    }

    @Override
    public void clickBtnAction() {
        // Closing the network dialog turns decoding back on; the test shows the same frame then
        // triggers a second check.
        decoding = true;
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        surfaceReady = true;
        startCamera();
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        surfaceReady = false;
        // The camera is bound to this surface, so it is released together with it.
        releaseCamera();
    }

    @Override
    protected void onStop() {
        // Stopping always releases the camera; the test checks that the camera is released after
        // pause and stop.
        releaseCamera();
        super.onStop();
    }
}
