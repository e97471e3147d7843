package com.draronex.diagnostic.dpack.cache;

import com.draronex.diagnostic.fwcom.servicedriver.dpack.DiagnosticPackageInfo;

import java.util.List;

/**
 * Cache of the installed packages read from a JSON storage file.
 */
public class FilePackageCache {
    private final String storageFileFullPath;
    private List<DiagnosticPackageInfo> database;

    public FilePackageCache(String storageFileFullPath) {
        this.storageFileFullPath = storageFileFullPath;
    }

    public boolean init() {
        throw new UnsupportedOperationException();
    }

    public List<DiagnosticPackageInfo> getDatabase() {
        return database;
    }

    /**
     * The package with this application id in this culture, or null.
     */
    public DiagnosticPackageInfo filterByCulture(String culture, String applicationId) {
        throw new UnsupportedOperationException();
    }
}
