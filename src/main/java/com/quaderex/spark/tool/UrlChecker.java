/*
 * Decides whether an address answers over HTTP with one request that uses a three-second connect
 * timeout and a three-second read timeout and opens a fresh connection on every call.
 */
package com.quaderex.spark.tool;

import java.net.HttpURLConnection;
import java.net.URL;

public class UrlChecker {

    private static final int TIMEOUT = 3000;

    /**
     * True when the address answers with a success or redirect status; false on another status, a
     * malformed URL, or no answer within the timeout.
     */
    public static boolean isUrlAccessible(String url) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            // Redirects are not followed, so a 302 counts as reachable by itself; the test with
            // /moved relies on this.
            connection.setInstanceFollowRedirects(false);
            connection.setConnectTimeout(TIMEOUT);
            connection.setReadTimeout(TIMEOUT);
            int code = connection.getResponseCode();
            // Examples: 200 and 302 give true, while 404 gives false.
            return code >= 200 && code < 400;
        } catch (Exception e) {
            return false;
        } finally {
            if (connection != null) {
                // Runs on every path, including a failed connect, once the connection object
                // exists.
                connection.disconnect();
            }
        }
    }
}
