/*
 * Tests the UtilityTool Cordova plugin through its execute entry point, using the plugin instance
 * that MainActivityTest.agreedPlugin returns after agreeing. reply captures the plugin's result
 * through a CallbackContext subclass, checks for OK status and parses the message as JSON. The
 * tests cover the encrypted device report, the screen diagonal, the device ID with its stored UUID
 * fallback, and the reachability check. The loopback helpers are also used by ScanActivityTest.
 */
package org.apache.cordova.jwtool;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.provider.Settings;
import android.util.DisplayMetrics;

import com.quaderex.spark.MainActivity;
import com.quaderex.spark.MainActivityTest;
import com.sun.net.httpserver.HttpServer;

import cn.hutool.crypto.SmUtil;
import cn.hutool.crypto.asymmetric.KeyType;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.PluginResult;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;

@RunWith(RobolectricTestRunner.class)
public class UtilityToolTest {

    private final MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    /**
     * The plugin only exists after agreeing, because the start page is loaded at that point.
     */
    private final UtilityTool tool = MainActivityTest.agreedPlugin(activity);

    /** A loopback server: /moved answers 302, /missing 404, anything else 200. Its base URL ends in '/'. */
    public static String answeringServer() throws Exception {
        // Port 0 lets the system pick a free port; the URL is built from the port actually bound.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            // A length of -1 sends the status with no body, which is all the reachability check
            // reads.
            exchange.sendResponseHeaders(path.equals("/moved") ? 302 : path.equals("/missing") ? 404 : 200, -1);
            exchange.close();
        });
        server.start();
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    /** An address on a loopback port that nothing listens on. */
    public static String unansweredUrl() throws Exception {
        // The socket only reserves a free port and is closed when the try block ends, so
        // connecting to it is refused.
        try (ServerSocket socket = new ServerSocket(0)) {
            return "http://127.0.0.1:" + socket.getLocalPort() + "/";
        }
    }

    private JSONObject reply(String action, JSONArray args) throws JSONException {
        // A one-element array lets the anonymous callback store the result in a variable it could
        // not otherwise reassign.
        PluginResult[] result = new PluginResult[1];
        assertTrue(tool.execute(action, args, new CallbackContext("1", null) {
            @Override
            public void sendPluginResult(PluginResult pluginResult) {
                result[0] = pluginResult;
            }
        }));
        // A non-OK result fails here, before its message is parsed.
        assertEquals(PluginResult.Status.OK.ordinal(), result[0].getStatus());
        return new JSONObject(result[0].getMessage());
    }

    @Test
    public void getBaseInfoEncryptsDeviceReport() throws Exception {
        // Setting a known ANDROID_ID makes the deviceId inside the encrypted report predictable.
        Settings.Secure.putString(activity.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3");
        String cipher = reply("getBaseInfo", new JSONArray()).getString("otherInfo");

        String privateKey;
        try (InputStream in = getClass().getResourceAsStream("/sm2-private-key.txt")) {
            privateKey = new String(in.readAllBytes(), StandardCharsets.US_ASCII).trim();
        }
        // The ciphertext is BCD text that can only be decrypted with the private key from the test
        // resources; the decrypted text is the JSON report.
        JSONObject report = new JSONObject(SmUtil.sm2(privateKey, null).decryptStrFromBcd(cipher, KeyType.PrivateKey));
        DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
        assertEquals("a1b2c3", report.getString("deviceId"));
        // The width is in density-independent pixels: widthPixels divided by density.
        assertEquals(metrics.widthPixels / metrics.density, report.getDouble("deviceWidth"), 0.01);
        assertEquals("android", report.getString("deviceType"));
        // The timestamp must be within one minute of the test clock.
        assertTrue(Math.abs(System.currentTimeMillis() - report.getLong("timestamp")) < 60_000);
    }

    @Test
    public void getDeviceInfoGivesScreenDiagonal() throws Exception {
        DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
        // The diagonal in inches is the hypotenuse of width and height in inches. For 1080 by 1920
        // pixels at 420 dpi, that is about 2.571 and 4.571, giving about 5.245.
        double inches = Math.hypot(metrics.widthPixels / metrics.xdpi, metrics.heightPixels / metrics.ydpi);
        assertEquals(inches, reply("getDeviceInfo", new JSONArray()).getDouble("deviceSize"), 0.001);
    }

    @Test
    public void getDeviceIdFallsBackToKeptUuid() throws Exception {
        Settings.Secure.putString(activity.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3");
        assertEquals("a1b2c3", reply("getDeviceID", new JSONArray()).getString("deviceID"));

        // With an empty ANDROID_ID the plugin falls back to a generated ID instead.
        Settings.Secure.putString(activity.getContentResolver(), Settings.Secure.ANDROID_ID, "");
        String uuid = reply("getDeviceID", new JSONArray()).getString("deviceID");
        // 36 characters is the standard hyphenated UUID form.
        assertEquals(36, uuid.length());
        assertEquals(uuid, reply("getDeviceID", new JSONArray()).getString("deviceID"));
        // The fallback UUID is stored in the "spark_OtherInfo" preferences under "androidId", so
        // repeated calls return the same value.
        assertEquals(uuid, activity.getSharedPreferences("spark_OtherInfo", 0).getString("androidId", ""));
    }

    @Test
    public void getScanUrlNetSatusChecksAddress() throws Exception {
        String server = answeringServer();
        assertTrue(reply("getScanUrlNetSatus", new JSONArray().put(server)).getBoolean("netStatus"));
        // 200 and 302 count as reachable, while 404, a malformed address and a refused connection
        // do not.
        assertTrue(reply("getScanUrlNetSatus", new JSONArray().put(server + "moved")).getBoolean("netStatus"));
        assertFalse(reply("getScanUrlNetSatus", new JSONArray().put(server + "missing")).getBoolean("netStatus"));
        assertFalse(reply("getScanUrlNetSatus", new JSONArray().put("not a url")).getBoolean("netStatus"));
        assertFalse(reply("getScanUrlNetSatus", new JSONArray().put(unansweredUrl())).getBoolean("netStatus"));
        try {
            // Without an address argument, execute throws JSONException instead of replying.
            tool.execute("getScanUrlNetSatus", new JSONArray(), null);
            throw new AssertionError("no JSONException without a URL");
        } catch (JSONException expected) {
            assertNotEquals(null, expected.getMessage());
        }
    }
}
