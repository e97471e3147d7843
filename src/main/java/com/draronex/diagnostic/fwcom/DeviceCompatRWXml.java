package com.draronex.diagnostic.fwcom;

import android.content.Context;

/**
 * The "RwXml" switch, kept in the app's own preferences XML ("DeviceCompat"): when on,
 * DeviceCompat treats the device as a generic (Wild) one whatever its hardware.
 */
public final class DeviceCompatRWXml {
    static final String FILE_NAME = "DeviceCompat";
    static final String KEY_RW_XML = "RwXml";
    private static final DeviceCompatRWXml INSTANCE = new DeviceCompatRWXml();

    private DeviceCompatRWXml() {
    }

    public static DeviceCompatRWXml getInstance() {
        return INSTANCE;
    }

    /**
     * Off when unset or before ContextHolder is set.
     */
    public boolean isRwXml() {
        Context context = ContextHolder.getContext();
        return context != null
                && context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE).getBoolean(KEY_RW_XML, false);
    }
}
