package com.draronex.appcore.database;

/**
 * File helpers around the app's own data: a text note into the profile folder and a copy of the
 * app database where the user can reach it.
 */
public final class AppFileHelper {

    private AppFileHelper() {
    }

    public static void saveProfileFile(String text) {
        throw new UnsupportedOperationException();
    }

    public static void copyDataBase() {
        throw new UnsupportedOperationException();
    }
}
