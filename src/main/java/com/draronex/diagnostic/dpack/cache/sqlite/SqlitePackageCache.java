package com.draronex.diagnostic.dpack.cache.sqlite;

import android.content.Context;

import com.draronex.diagnostic.fwcom.servicedriver.dpack.DiagnosticPackageInfo;

import java.util.List;

/**
 * Cache of the installed packages kept in SQLite; reads are served from the loaded database.
 */
public class SqlitePackageCache {
    private final Context context;
    private final Object databaseLock = new Object();
    private List<DiagnosticPackageInfo> database;

    public SqlitePackageCache(Context context) {
        this.context = context;
    }

    public boolean init() {
        throw new UnsupportedOperationException();
    }

    /**
     * Writes the loaded database to SQLite.
     */
    protected boolean save() {
        throw new UnsupportedOperationException();
    }

    protected void setDatabase(List<DiagnosticPackageInfo> database) {
        this.database = database;
    }

    protected Object getDatabaseLock() {
        return databaseLock;
    }
}
