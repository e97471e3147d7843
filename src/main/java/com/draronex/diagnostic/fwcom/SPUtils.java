/*
 * Gives String and int access by key to one named preferences file; reads and writes need
 * ContextHolder to hold a context.
 */
package com.draronex.diagnostic.fwcom;

/**
 * One named SharedPreferences file of the application (through SharedPreferencesHelper), written
 * with apply().
 */
public final class SPUtils {
    private final SharedPreferencesHelper preferences;

    private SPUtils(String name) {
        // Helpers are cached per file name, so wrappers of one name share one helper.
        this.preferences = SharedPreferencesHelper.getInstance().setFileName(name);
    }

    public static SPUtils getInstance(String name) {
        return new SPUtils(name);
    }

    public void put(String key, String value) {
        preferences.put(key, value);
    }

    public void put(String key, int value) {
        preferences.put(key, value);
    }

    public String getString(String key, String defaultValue) {
        return preferences.get(key, defaultValue);
    }

    public int getInt(String key, int defaultValue) {
        // A key stored with another type returns the default.
        return preferences.get(key, defaultValue);
    }
}
