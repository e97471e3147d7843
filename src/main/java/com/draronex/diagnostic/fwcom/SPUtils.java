package com.draronex.diagnostic.fwcom;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashMap;
import java.util.Map;

/**
 * One named SharedPreferences file of the application, written with apply().
 */
public final class SPUtils {
    private static final Map<String, SPUtils> INSTANCES = new HashMap<>();

    private final String name;

    private SPUtils(String name) {
        this.name = name;
    }

    private SharedPreferences preferences() {
        return ContextHolder.getContext().getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    public static SPUtils getInstance(String name) {
        synchronized (INSTANCES) {
            SPUtils instance = INSTANCES.get(name);
            if (instance == null) {
                instance = new SPUtils(name);
                INSTANCES.put(name, instance);
            }
            return instance;
        }
    }

    public void put(String key, String value) {
        preferences().edit().putString(key, value).apply();
    }

    public void put(String key, int value) {
        preferences().edit().putInt(key, value).apply();
    }

    public String getString(String key, String defaultValue) {
        return preferences().getString(key, defaultValue);
    }

    public int getInt(String key, int defaultValue) {
        return preferences().getInt(key, defaultValue);
    }
}
