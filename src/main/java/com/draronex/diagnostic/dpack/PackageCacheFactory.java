package com.draronex.diagnostic.dpack;

import android.content.Context;

import com.draronex.diagnostic.dpack.cache.CompatablePackageCache;
import com.draronex.diagnostic.dpack.cache.sqlite.SqlitePackageCache;
import com.draronex.diagnostic.fs.DiagnosticPackageFileManager;

/**
 * Builds the package caches.
 */
public class PackageCacheFactory {

    /**
     * The cache of the installed packages, loaded: the legacy installedpackages.json while it
     * exists (moved into SQLite in the background, once), else the SQLite cache. Its entries
     * carry their selected culture; filterByCulture picks those of this culture.
     */
    public static SqlitePackageCache buildFilePackageCacheEx(String culture, Context context) {
        SqlitePackageCache cache = new CompatablePackageCache(DiagnosticPackageFileManager.getInstalledPackageCacheFile(context), context);
        cache.init();
        return cache;
    }
}
