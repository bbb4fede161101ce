/*
 * Builds a device report and SM2-encrypts it with a public key supplied by the native library. The
 * singleton holds the Context, so InitSM2Cliper must be called before any method that reads
 * mcontext. The Android ID comes from settings, or else from a random UUID stored once in private
 * preferences and reused later.
 */
package com.quaderex.spark.tool;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;

import cn.hutool.core.util.StrUtil;
import cn.hutool.crypto.SmUtil;
import cn.hutool.crypto.asymmetric.KeyType;
import cn.hutool.crypto.asymmetric.SM2;

import java.util.UUID;

import org.json.JSONObject;

public class SM2Cipher {
    private static SM2Cipher instance = null;

    /**
     * Set only by InitSM2Cliper; until then every Context-based method here fails with a null
     * dereference.
     */
    private Context mcontext;
    private SM2Cipher() {
    }

    public static SM2Cipher getInstance() {
        if (instance == null) {
            instance = new SM2Cipher();
        }
        return instance;
    }


    public void InitSM2Cliper(Context context){
        mcontext = context;
    }


    /**
     * Delegates the reachability check to UrlChecker and logs the result.
     */
    public Boolean getSCanUrlNetStatus(String scanUrl) {
        boolean isaccessStatus = UrlChecker.isUrlAccessible(scanUrl);
        Log.d("TAG", scanUrl + "------------isaccessStatus--------------" + isaccessStatus);
        return isaccessStatus;
    }


    /**
     * Screen diagonal in inches as text, for example "6.58...".
     */
    public String getDevicesSize(){
        return String.valueOf(CheckUtils.screenSize(mcontext));
    }


    /**
     * Uses the system Android ID when present. Otherwise it reuses the stored "androidId" value,
     * or creates a UUID and saves it so later calls return the same ID.
     */
    public String getDevicesAndroidId(){
        String androidId = Settings.Secure.getString(mcontext.getContentResolver(), Settings.Secure.ANDROID_ID);
        String androidIdStr = "";
        if (TextUtils.isEmpty(androidId)) {
            if (TextUtils.isEmpty(getOtherInfoStr("androidId"))) {
                androidIdStr = UUID.randomUUID().toString();
                setOtherInfoStr("androidId", androidIdStr);
            } else {
                androidIdStr = getOtherInfoStr("androidId");
            }
        }else {
            androidIdStr =  androidId;
        }
        return androidIdStr;
    }


    public String getDevicesInfo() {
        return getCurrentDeviceInfo();
    }


    /**
     * Collects the fields into one JSON object, encrypts its text and returns the ciphertext; any
     * exception while building or encrypting yields "".
     */
    private String getCurrentDeviceInfo() {
        String androidId = Settings.Secure.getString(mcontext.getContentResolver(), Settings.Secure.ANDROID_ID);
        String serial = Build.SERIAL;
        String brand = Build.BRAND;
        String product = Build.PRODUCT;
        String androidIdStr = "";
        // Same fallback as getDevicesAndroidId, so both methods share the stored UUID.
        if (TextUtils.isEmpty(androidId)) {
            if (TextUtils.isEmpty(getOtherInfoStr("androidId"))) {
                androidIdStr = UUID.randomUUID().toString();
                setOtherInfoStr("androidId", androidIdStr);
            } else {
                androidIdStr = getOtherInfoStr("androidId");
            }
        }else {
            androidIdStr =  androidId;
        }
        // The JSON "deviceId" is whatever the native getOtherInfo returns for this ID, not the ID
        // itself.
        String actualDeviceInfo = JWLibTools.getInstance().getOtherInfo(androidIdStr);

        DisplayMetrics displayMetrics = mcontext.getResources().getDisplayMetrics();
        float density = displayMetrics.density; // 获取屏幕的像素密度
        // Pixels divided by density give dp, for example 1080 px at density 2.75 is about 392.7
        // dp.
        float screenWidthDp = displayMetrics.widthPixels / density; // 转换为 dp
        float screenHeightDp = displayMetrics.heightPixels / density;
        double devicesDpiSize = CheckUtils.screenSize(mcontext);
        String devicesTypeInfo = CheckUtils.getDevicesTypeStr();
        Integer camerasNum = CheckUtils.getNumberOfCameras(mcontext);
        String camerasInfoStr = CheckUtils.getCamerasDetailInfo(mcontext);
        Integer usbNum = CheckUtils.getUsbPortCount(mcontext);
        Boolean isSimCarInsert = CheckUtils.isSimCardInserted(mcontext);
        Boolean isGps = CheckUtils.isExitGPS(mcontext);
        String finger = Build.FINGERPRINT;
        JSONObject deviceJSONObj = new JSONObject();
        try {
            deviceJSONObj.put("deviceId", actualDeviceInfo);
            deviceJSONObj.put("deviceWidth", screenWidthDp);
            deviceJSONObj.put("deviceHeight", screenHeightDp);
            // Timestamp also comes from native code rather than System.currentTimeMillis.
            deviceJSONObj.put("timestamp", JWLibTools.getInstance().getTimestamp());
            deviceJSONObj.put("deviceType", "android");
            deviceJSONObj.put("devicesDpiSize", devicesDpiSize);
            deviceJSONObj.put("devicesTypeInfo", devicesTypeInfo);
            deviceJSONObj.put("brand", brand);
            deviceJSONObj.put("product", product);
            deviceJSONObj.put("camerasNum", camerasNum);
            deviceJSONObj.put("camerasInfoStr", camerasInfoStr);
            deviceJSONObj.put("usbNum", usbNum);
            deviceJSONObj.put("isSimCarInsert", isSimCarInsert);
            deviceJSONObj.put("isGps", isGps);
            deviceJSONObj.put("fingerprint", finger);

            String otherInfo = deviceJSONObj.toString();

            Log.d("TTTT", "-----otherInfo------" + otherInfo);
            String sm2Encypt = sm2Encrypt(otherInfo);
            Log.d("TTTT", "------otherInfo--sm2Encypt:---" + sm2Encypt);
            return sm2Encypt;
        } catch (Exception e) {
            Log.d("TTTT", "------ERRor-----" + e.getLocalizedMessage());
            return "";
        }
    }

    /**
     * The first argument to SmUtil.sm2 is null and the second is the native string, so this SM2
     * instance is built from a public key alone and used only to encrypt.
     */
    public String sm2Encrypt(String contentStr) {
        SM2 sm2 = SmUtil.sm2(null, JWLibTools.getInstance().stringFromJNI());
        return StrUtil.utf8Str(sm2.encryptBcd(contentStr, KeyType.PublicKey));
    }


    /**
     * Returns "" when the key is missing, and callers treat that as "not stored yet".
     */
    public String getOtherInfoStr(String key) {
        SharedPreferences sharedPreferences = mcontext.getSharedPreferences("spark_OtherInfo", Context.MODE_PRIVATE);
        return sharedPreferences.getString(key, "");
    }

    /**
     * apply updates the in-memory preferences at once and writes to disk in the background, so an
     * immediate getOtherInfoStr already sees the value.
     */
    public void setOtherInfoStr(String key, String value) {
        SharedPreferences sharedPreferences = mcontext.getSharedPreferences("spark_OtherInfo", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(key, value);
        editor.apply(); // 提交更改
    }

}
