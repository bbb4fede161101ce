/*
 * Cordova plugin that maps JavaScript action names to device queries and a scan trigger. Each
 * query action reads one value from the SM2Cipher singleton, wraps it in a one-key JSON object and
 * returns it with OK status. The scan action either posts an event or starts the scan screen, and
 * sends no result.
 */
package org.apache.cordova.jwtool;

import android.content.Intent;
import android.util.Log;

import com.quaderex.spark.MainActivity;
import com.quaderex.spark.ScanActivity;
import com.quaderex.spark.tool.MessageEvent;
import com.quaderex.spark.tool.SM2Cipher;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.PluginResult;
import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UtilityTool extends CordovaPlugin {

    @Override
    public boolean execute(String action, JSONArray args, CallbackContext callbackContext) throws JSONException {
        if (action.equals("getBaseInfo")) {
            JSONObject object=new JSONObject();
            // Each query builds a fresh one-key object, so the JavaScript side reads the value by
            // that key, for example result.otherInfo.
            object.put("otherInfo",SM2Cipher.getInstance().getDevicesInfo());
            callbackContext.sendPluginResult(new PluginResult(PluginResult.Status.OK,object));
            return true;
        }else if (action.equals("getDeviceInfo")) {
            JSONObject object=new JSONObject();
            object.put("deviceSize",SM2Cipher.getInstance().getDevicesSize());
            callbackContext.sendPluginResult(new PluginResult(PluginResult.Status.OK,object));
            return true;
        }else if (action.equals("getDeviceID")) {
            JSONObject object=new JSONObject();
            object.put("deviceID",SM2Cipher.getInstance().getDevicesAndroidId());
            callbackContext.sendPluginResult(new PluginResult(PluginResult.Status.OK,object));
            return true;
        }else if (action.equals("getScanUrlNetSatus")) {
            // The URL must be the first argument. If args is empty, getString throws
            // JSONException, which leaves execute before any result is sent.
            String url=args.getString(0);
            JSONObject object=new JSONObject();
            object.put("netStatus",SM2Cipher.getInstance().getSCanUrlNetStatus(url));
            callbackContext.sendPluginResult(new PluginResult(PluginResult.Status.OK,object));
            return true;
        }else if (action.equals("scanAction")) {
            // The main activity handles scanning itself; other activities launch the scanner directly
            if (cordova.getActivity().getClass()== MainActivity.class){
                MessageEvent messageEvent=new MessageEvent("MainActivity");
                // Posted on the default EventBus, so it only has an effect if a subscriber for
                // MessageEvent is registered.
                EventBus.getDefault().post(messageEvent);
            }else {
                Intent intent=new Intent(cordova.getActivity(),ScanActivity.class);
                intent.putExtra("permissionRequest","2");
                cordova.getActivity().startActivity(intent);
            }
            Log.d("UtilityTool",cordova.getActivity().getClass().getName()+"--------------------");
            // scanAction never uses the callback context, so neither JavaScript callback fires for
            // it.
            return true;
        }
        // Unrecognized actions end here.
        return false;
    }
}
