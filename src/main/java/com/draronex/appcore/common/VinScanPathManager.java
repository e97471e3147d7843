package com.draronex.appcore.common;

import android.content.Context;

/**
 * Keeps, per VIN, the scan path the last diagnosis of that vehicle reported.
 */
public final class VinScanPathManager {

    private VinScanPathManager() {
    }

    public static void storeVinScanPathData(Context context, String vin, String scanPath) {
        throw new UnsupportedOperationException();
    }

    public static String readVinScanPathData(Context context, String vin) {
        throw new UnsupportedOperationException();
    }
}
