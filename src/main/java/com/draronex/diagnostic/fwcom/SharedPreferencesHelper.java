package com.draronex.diagnostic.fwcom;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashMap;
import java.util.Map;

/**
 * Typed access to a SharedPreferences file: getInstance() is the default file and
 * setFileName(name) gives the helper of another file, leaving the default one as it is.
 */
public final class SharedPreferencesHelper {
    private static final String DEFAULT_FILE_NAME = "SharedPreferencesHelper";
    private static final Map<String, SharedPreferencesHelper> INSTANCES = new HashMap<>();

    private final String fileName;

    private SharedPreferencesHelper(String fileName) {
        this.fileName = fileName;
    }

    public static SharedPreferencesHelper getInstance() {
        return forFile(DEFAULT_FILE_NAME);
    }

    public SharedPreferencesHelper setFileName(String fileName) {
        return forFile(fileName);
    }

    private static SharedPreferencesHelper forFile(String fileName) {
        synchronized (INSTANCES) {
            SharedPreferencesHelper helper = INSTANCES.get(fileName);
            if (helper == null) {
                helper = new SharedPreferencesHelper(fileName);
                INSTANCES.put(fileName, helper);
            }
            return helper;
        }
    }

    private SharedPreferences preferences() {
        return ContextHolder.getContext().getSharedPreferences(fileName, Context.MODE_PRIVATE);
    }

    /**
     * Stores String, Integer, Long, Float and Boolean values by their type; any other value is
     * stored as its toString(), and null removes the key.
     */
    public void put(String key, Object value) {
        SharedPreferences.Editor editor = preferences().edit();
        if (value == null) {
            editor.remove(key);
        } else if (value instanceof String) {
            editor.putString(key, (String) value);
        } else if (value instanceof Integer) {
            editor.putInt(key, (Integer) value);
        } else if (value instanceof Long) {
            editor.putLong(key, (Long) value);
        } else if (value instanceof Float) {
            editor.putFloat(key, (Float) value);
        } else if (value instanceof Boolean) {
            editor.putBoolean(key, (Boolean) value);
        } else {
            editor.putString(key, value.toString());
        }
        editor.apply();
    }

    /**
     * Reads the key with the type of the default value. A missing key, or one stored with another
     * type, gives the default.
     */
    @SuppressWarnings("unchecked")
    public <T> T get(String key, T defaultValue) {
        SharedPreferences preferences = preferences();
        if (!preferences.contains(key)) {
            return defaultValue;
        }
        try {
            if (defaultValue == null || defaultValue instanceof String) {
                return (T) preferences.getString(key, (String) defaultValue);
            } else if (defaultValue instanceof Integer) {
                return (T) Integer.valueOf(preferences.getInt(key, (Integer) defaultValue));
            } else if (defaultValue instanceof Long) {
                return (T) Long.valueOf(preferences.getLong(key, (Long) defaultValue));
            } else if (defaultValue instanceof Float) {
                return (T) Float.valueOf(preferences.getFloat(key, (Float) defaultValue));
            } else if (defaultValue instanceof Boolean) {
                return (T) Boolean.valueOf(preferences.getBoolean(key, (Boolean) defaultValue));
            }
            return defaultValue;
        } catch (ClassCastException e) {
            return defaultValue;
        }
    }
}
