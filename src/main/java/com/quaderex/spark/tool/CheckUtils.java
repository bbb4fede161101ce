/*
 * Static helpers that read device traits from Android services: screen size in inches, tablet
 * checks, GPS, SIM, camera and USB counts, and a camera summary as JSON. None of them keep state;
 * each call queries the system again, and SM2Cipher combines several of them into its device
 * report. isOtherDevicesInfo only logs what the other helpers return.
 */
package com.quaderex.spark.tool;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.location.LocationManager;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.WindowManager;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class CheckUtils {

    private static final String TAG = "CheckUtils";

    /**
     * Tablet check from a build property: passes the key with "default" as fallback and is true
     * only when the value equals "tablet", ignoring case.
     */
    public static boolean isPad() {
        String devicesType = SystemProperties.get("ro.build.characteristics", "default");
        Log.d(TAG, "-----" + devicesType);
        boolean isPad = (devicesType != null && devicesType.equalsIgnoreCase("tablet")) ? true : false;
        Log.d(TAG, "isPad:" + isPad);
        return isPad;
    }


    public static String getDevicesTypeStr() {
        return SystemProperties.get("ro.build.characteristics", "default");
    }

    /**
     * Tablet check from physical size: true at a diagonal of 7.0 inches or more, computed the same
     * way as screenSize.
     */
    public static boolean isPad(Context context) {
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = windowManager.getDefaultDisplay();
        DisplayMetrics displayMetrics = new DisplayMetrics();
        display.getMetrics(displayMetrics);
        // The int width is divided by the float dpi, so the result is in inches and not truncated.
        double x = Math.pow(displayMetrics.widthPixels / displayMetrics.xdpi, 2);
        double y = Math.pow(displayMetrics.heightPixels / displayMetrics.ydpi, 2);
        double screenInches = Math.sqrt(x + y);
        boolean isPad = screenInches >= 7.0;
        Log.d(TAG, "xdpi:" + displayMetrics.xdpi);
        Log.d(TAG, "ydpi:" + displayMetrics.ydpi);
        Log.d(TAG, "screenInches:" + screenInches);
        Log.d(TAG, "isPad:" + isPad);
        return isPad;
    }


    /**
     * Masks out the size bits of the screen layout; both LARGE and XLARGE pass the >= test, while
     * SMALL and NORMAL fail it.
     */
    public static boolean isTablet(Context context) {
        return (context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    /**
     * Diagonal in inches via Pythagoras on width/xdpi and height/ydpi, for example 1080x2400
     * pixels at 400 dpi gives 2.7 and 6.0 inches, so sqrt(7.29 + 36) ≈ 6.58.
     */
    public static double screenSize(Context context) {
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = windowManager.getDefaultDisplay();
        DisplayMetrics displayMetrics = new DisplayMetrics();
        display.getMetrics(displayMetrics);
        double x = Math.pow(displayMetrics.widthPixels / displayMetrics.xdpi, 2);
        double y = Math.pow(displayMetrics.heightPixels / displayMetrics.ydpi, 2);
        return Math.sqrt(x + y);
    }

    /**
     * Reports whether the GPS provider is enabled, not whether the hardware exists or a fix is
     * available.
     */
    public static boolean isExitGPS(Context context) {
        LocationManager locationManager
                = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        return locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
    }

    /**
     * Diagnostic dump with no return value: writes build fields, the layout-based tablet result,
     * SIM state, every installed package name (to both stdout and the log), and the camera and USB
     * counts.
     */
    public static void isOtherDevicesInfo(Context context) {

        Log.d(TAG, "---------获取Android版本------------" + Build.VERSION.RELEASE);
        Log.d(TAG, "---------获取系统标记------------" + Build.TAGS);
        Log.d(TAG, "---------获取设备的型号------------" + Build.MODEL);
        Log.d(TAG, "---------获取设备的制造商------------" + Build.MANUFACTURER);


        if ((context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE) {
            Log.d(TAG, "---------这是一个平板电脑------------");
        } else {
            Log.d(TAG, "---------这是一个手机------------");
        }

        Log.d(TAG, "----------fingerprint-----------" + Build.FINGERPRINT);


        if (isSimCardInserted(context)) {
            Log.d(TAG, "----------isSimCardInserted- True-----------");
        } else {
            Log.d(TAG, "----------isSimCardInserted- False-----------");
        }

        PackageManager packageManager = context.getPackageManager();
        // Flag 0 asks only for basic package info, which is enough since only packageName is read.
        List<PackageInfo> packages = packageManager.getInstalledPackages(0);
        for (PackageInfo packageInfo : packages) {
            String appName = packageInfo.packageName;
            System.out.println("Installed App: " + appName);
            Log.d(TAG, "---------Installed App：-----------" + appName);
        }


        Log.d(TAG, "---------这是一个手机 摄像头个数：-----------" + getNumberOfCameras(context));


        Log.d(TAG, "----------USB 个数：---------" + getUsbPortCount(context));

    }


    /**
     * Only SIM_STATE_READY counts; absent, locked or unknown states all return false.
     */
    public static boolean isSimCardInserted(Context context) {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        return tm.getSimState() == TelephonyManager.SIM_STATE_READY;
    }


    /**
     * Returns 0 when the camera service throws, so callers cannot tell "no cameras" from "not
     * accessible".
     */
    public static int getNumberOfCameras(Context context) {
        CameraManager manager = (CameraManager) context.getSystemService(Context.CAMERA_SERVICE);
        try {
            List<String> cameraIds = Arrays.asList(manager.getCameraIdList());
            return cameraIds.size();
        } catch (CameraAccessException e) {
            Log.e("CameraUtil", "Cannot access the camera.", e);
            return 0;
        }
    }

    /**
     * Builds a JSON summary by lens direction; for two back and one front camera the result holds
     * FACING_BACK and FACING_FRONT as true, frontNum 1, backNum 2, otherNum 0 and camerasNum 3.
     * Returns "" on camera or JSON errors.
     */
    public static String getCamerasDetailInfo(Context context) {
        CameraManager manager = (CameraManager) context.getSystemService(Context.CAMERA_SERVICE);
        try {
            List<String> cameraIds = Arrays.asList(manager.getCameraIdList());
            JSONObject camerasDetailJSONObj = new JSONObject();
            int frontNum = 0;
            int backNum = 0;
            int other = 0;
            for (String cameraId : cameraIds) {
                CameraCharacteristics characteristics = manager.getCameraCharacteristics(cameraId);
                int facing = characteristics.get(CameraCharacteristics.LENS_FACING);
                // A facing flag is put once per matching camera, but repeated puts overwrite the
                // same key, so it stays a single true value while the counters carry the totals.
                if (facing == CameraCharacteristics.LENS_FACING_FRONT) {
                    camerasDetailJSONObj.put("FACING_FRONT", true);
                    frontNum += 1;
                } else if (facing == CameraCharacteristics.LENS_FACING_BACK) {
                    camerasDetailJSONObj.put("FACING_BACK", true);
                    backNum += 1;
                } else {
                    camerasDetailJSONObj.put("FACING_Other", true);
                    other += 1;
                }

            }
            camerasDetailJSONObj.put("frontNum", frontNum);
            camerasDetailJSONObj.put("backNum", backNum);
            camerasDetailJSONObj.put("otherNum", other);
            // Total comes from the id list, so it equals the sum of the three counters.
            camerasDetailJSONObj.put("camerasNum", cameraIds.size());
            return camerasDetailJSONObj.toString();
        } catch (CameraAccessException e) {
            Log.e("CameraUtil", "Cannot access the camera.", e);
            return "";
        } catch (JSONException e) {
            Log.e("CameraUtil", "Cannot access the camera.", e);
            return "";
        }
    }


    /**
     * Counts entries in the attached USB device map, returning 0 if the service or the map is
     * null; each device is logged as it is counted.
     */
    public static int getUsbPortCount(Context context) {
        UsbManager usbManager = (UsbManager) context.getSystemService(Context.USB_SERVICE);
        if (usbManager == null) {
            return 0;
        }
        HashMap<String, UsbDevice> deviceList = usbManager.getDeviceList();
        if (deviceList == null) {
            return 0;
        }
        int usbPortCount = 0;
        for (UsbDevice device : deviceList.values()) {
            Log.d(TAG, "-------111111--------" + device.getDeviceName() + device.getDeviceId() + " ----" + device.getDeviceClass());
            usbPortCount++;
        }
        return usbPortCount;
    }
}
