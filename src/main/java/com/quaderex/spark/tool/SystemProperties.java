/*
 * Reads an Android system property by reflection, because android.os.SystemProperties is not part
 * of the public SDK. Any failure, including a missing class or method, returns the caller's
 * default.
 */
package com.quaderex.spark.tool;

import java.lang.reflect.Method;

/**
 * Reads system properties through the hidden android.os.SystemProperties class.
 */
public class SystemProperties {

    /**
     * Returns def when the property is absent or can't be read.
     */
    public static String get(String key, String def) {
        try {
            Class<?> clazz = Class.forName("android.os.SystemProperties");
            Method get = clazz.getMethod("get", String.class, String.class);
            // The method is static, so the invoke target is null.
            return (String) get.invoke(null, key, def);
        } catch (Exception e) {
            return def;
        }
    }
}
