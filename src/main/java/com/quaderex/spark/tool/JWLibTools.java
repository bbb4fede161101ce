/*
 * Java side of the native library "spark", loaded when the class initialises so the three native
 * methods can resolve; one instance is created lazily.
 */
package com.quaderex.spark.tool;

public class JWLibTools {

    static {
        System.loadLibrary("spark");
    }

    private static JWLibTools instance = null;

    public static JWLibTools getInstance() {
        if (instance == null) {
            instance = new JWLibTools();
        }
        return instance;
    }

    public native String stringFromJNI();

    public native String getOtherInfo(String androidId);

    public native long getTimestamp();
}
