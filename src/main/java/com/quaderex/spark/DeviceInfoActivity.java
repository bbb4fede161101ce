/*
 * Shows a screen of device information. onCreate binds four text views and fills them once through
 * setDeviceInfo. It wires a back button that closes the activity and a next button that opens a
 * fixed report page in WebViewActivity. setDeviceInfo gathers build fields, display metrics and a
 * build property, using screenSize for the physical screen diagonal and getDevicesTypeStr for the
 * device type.
 */
package com.quaderex.spark;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.quaderex.spark.tool.SystemProperties;

public class DeviceInfoActivity extends Activity {

    private TextView deviceTextV;
    private TextView otherDeviceTextV;
    private TextView screenTextV;
    private TextView deviceTypeV;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_device_info);
        deviceTextV = findViewById(R.id.deviceId);
        otherDeviceTextV = findViewById(R.id.otherInfo);
        screenTextV = findViewById(R.id.screenInfo);
        deviceTypeV = findViewById(R.id.DeviceTypeInfo);
        // The four text views must be bound first, because setDeviceInfo writes into all of them.
        this.setDeviceInfo();

        findViewById(R.id.backBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        findViewById(R.id.nextBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String uri = "https://app.quaderex.cn/dimage/index.html?key=69FFC182AC79CC5CC13157B5399420A6246769AE@10001201@20230329@FtReport";

                WebViewActivity.startSelf(DeviceInfoActivity.this,uri);
            }
        });

    }

    private void setDeviceInfo(){
        String deviceBrand = Build.BRAND;//品牌
        String model = Build.PRODUCT;//型号
        String deviceID = ""; //设备唯一标识

        // An empty identifier takes the first branch and shows the failure text instead of an ID.
        if (TextUtils.isEmpty(deviceID)) {
            deviceTextV.setText("设备ID：获取失败");
        } else {
            deviceTextV.setText("设备ID：\n" + deviceID);
        }


        String otherDevInfoStr = "设备品牌：" + deviceBrand + "设备型号：" + model + "\n"
                + "屏幕尺寸：" + screenSize(this);

        DisplayMetrics dm = new DisplayMetrics();
        Display display = ((WindowManager)getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        display.getMetrics(dm);
        String screenInfo = "widthPixels：" + String.valueOf(dm.widthPixels) + "\nheightPixels：" + String.valueOf(dm.heightPixels) + "\nproduct：" + model
                + "\nxdpi:" + String.valueOf(dm.xdpi) + "\nydpi:" + String.valueOf(dm.ydpi) + "\n\n";

        String devTypeStr = "DeviceS Type:" + getDevicesTypeStr();


        screenTextV.setText(screenInfo);

        deviceTypeV.setText(devTypeStr);
        otherDeviceTextV.setText(otherDevInfoStr);
    }

    /**
     * Returns the display diagonal in inches: each pixel dimension is divided by its
     * dots-per-inch, and the two results are combined by Pythagoras. For 1080×1920 px at 400 dpi
     * on both axes, 2.7² + 4.8² = 30.33, giving about 5.51. The int pixel count is divided by a
     * float dpi, so the fraction is kept.
     */
    public double screenSize(Context context) {
        Display display = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        DisplayMetrics dm = new DisplayMetrics();
        display.getMetrics(dm);
        double x = Math.pow(dm.widthPixels / dm.xdpi, 2);
        double y = Math.pow(dm.heightPixels / dm.ydpi, 2);
        return Math.sqrt(x + y);
    }

    /**
     * Reads the "ro.build.characteristics" system property through SystemProperties, passing
     * "default" as the fallback value.
     */
    public static String getDevicesTypeStr(){
        return SystemProperties.get("ro.build.characteristics", "default");

    }

}
