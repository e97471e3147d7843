package com.peldatix;

import android.app.Activity;

/**
 * The screen of an activity: its size in pixels and its diagonal in inches.
 */
public class ScreenInfo {
    private final Activity activity;

    public ScreenInfo(Activity activity) {
        this.activity = activity;
    }

    public double getScreenInch() {
        throw new UnsupportedOperationException();
    }

    public int getScreenWidth() {
        throw new UnsupportedOperationException();
    }

    public int getScreenHeight() {
        throw new UnsupportedOperationException();
    }
}
