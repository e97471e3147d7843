package com.draronex.diagnostic.fwcom;

import android.content.Context;

/**
 * Holds the process-wide application context, set once by the Application at start.
 */
public final class ContextHolder {
    private static volatile Context context;

    private ContextHolder() {
    }

    /**
     * Keeps the application context of the given one, so an Activity passed here is not leaked.
     */
    public static void init(Context ctx) {
        Context app = ctx.getApplicationContext();
        context = app != null ? app : ctx;
    }

    /**
     * Null until init has run.
     */
    public static Context getContext() {
        return context;
    }
}
