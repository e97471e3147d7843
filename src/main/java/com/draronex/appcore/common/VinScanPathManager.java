package com.draronex.appcore.common;

import android.content.Context;
import android.text.TextUtils;

/**
 * Keeps, per VIN, the scan path the last diagnosis of that vehicle reported (in the app's shared
 * preferences "VinScanPath").
 */
public final class VinScanPathManager {
    private static final String PREFERENCES = "VinScanPath";

    private VinScanPathManager() {
    }

    public static void storeVinScanPathData(Context context, String vin, String scanPath) {
        if (TextUtils.isEmpty(vin)) {
            return;
        }
        context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE).edit().putString(vin, scanPath).apply();
    }

    /** The scan path stored for the VIN, or "" when there is none. */
    public static String readVinScanPathData(Context context, String vin) {
        if (TextUtils.isEmpty(vin)) {
            return "";
        }
        return context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE).getString(vin, "");
    }
}
