package com.draronex.appcore.database;

import android.content.Context;

import com.draronex.diagnostic.fwcom.ContextHolder;

/**
 * Hands out the one process-wide {@link ApplicationDatabase} (main.db).
 */
public final class DatabaseFactory {

    private DatabaseFactory() {
    }

    private static ApplicationDatabase instance;
    private static Context instanceContext;

    /** The database of the application's context (built again if that context is replaced). */
    public static synchronized ApplicationDatabase getInstance() {
        Context context = ContextHolder.getContext();
        if (instance == null || instanceContext != context) {
            if (instance != null) {
                instance.close();
            }
            instance = new ApplicationDatabase(context);
            instanceContext = context;
        }
        return instance;
    }
}
