package com.draronex.diagnostic.dpack;

import android.content.Context;

import com.draronex.diagnostic.dpack.cache.FilePackageCache;
import com.draronex.diagnostic.fs.DiagnosticPackageFileManager;

/**
 * Builds the package caches.
 */
public class PackageCacheFactory {

    /**
     * The file cache of the packages installed for this culture, loaded.
     */
    public static FilePackageCache buildFilePackageCacheEx(String culture, Context context) {
        FilePackageCache cache = new FilePackageCache(DiagnosticPackageFileManager.getInstalledPackageCacheFile(context));
        cache.init();
        return cache;
    }
}
