package com.draronex.diagnostic.fwcom;

import java.lang.reflect.Method;

/**
 * Reads Android system properties through the hidden android.os.SystemProperties class.
 */
public final class SystemPropertiesAgent {
    private static Method getMethod;

    private SystemPropertiesAgent() {
    }

    /**
     * Returns the default when the property is unset or empty, or when it cannot be read.
     */
    public static String getString(String key, String defaultValue) {
        try {
            synchronized (SystemPropertiesAgent.class) {
                if (getMethod == null) {
                    Class<?> clazz = Class.forName("android.os.SystemProperties");
                    getMethod = clazz.getMethod("get", String.class, String.class);
                }
            }
            Object value = getMethod.invoke(null, key, defaultValue);
            if (value == null || ((String) value).length() == 0) {
                return defaultValue;
            }
            return (String) value;
        } catch (Exception e) {
            return defaultValue;
        }
    }
}
