/*
 * Names the file in the app's internal files directory where a location is cached. Only its
 * directory is created here; reading and writing the file is left to callers.
 */
package com.draronex.diagnostic.fs;

import android.content.Context;

import java.io.File;

public final class PositionCacheFileManager {
    private static final String CACHE_DIR = "Cache";
    private static final String LOCATION_CACHE_FILE_NAME = "location.txt";

    private PositionCacheFileManager() {
    }

    /**
     * "<files dir>/Diagnosis/Cache/location.txt"; the directory is created, the file is not.
     */
    public static String getLocationCacheFile(Context context) {
        return Utils.makeDiagnosisDir(context.getFilesDir().getAbsolutePath(), CACHE_DIR)
                + File.separator + LOCATION_CACHE_FILE_NAME;
    }
}
