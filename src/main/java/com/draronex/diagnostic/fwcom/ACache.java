package com.draronex.diagnostic.fwcom;

import android.content.Context;

import com.draronex.diagnostic.fwcom.io.FileUtils;

import java.io.File;

/**
 * A small file cache in the application's cache directory: one file per key.
 */
public final class ACache {
    private static final String DIR_NAME = "ACache";

    private final File cacheDir;

    private ACache(File cacheDir) {
        this.cacheDir = cacheDir;
    }

    public static ACache get(Context context) {
        return new ACache(new File(context.getCacheDir(), DIR_NAME));
    }

    /**
     * The text stored under the key, or null when nothing is stored or it cannot be read.
     */
    public String getAsString(String key) {
        File file = new File(cacheDir, String.valueOf(key.hashCode()));
        return file.isFile() ? FileUtils.readAllText(file, "UTF-8") : null;
    }
}
