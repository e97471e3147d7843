package com.draronex.appcore.database;

/**
 * Hands out the one process-wide {@link ApplicationDatabase} (main.db).
 */
public final class DatabaseFactory {

    private DatabaseFactory() {
    }

    public static ApplicationDatabase getInstance() {
        throw new UnsupportedOperationException();
    }
}
