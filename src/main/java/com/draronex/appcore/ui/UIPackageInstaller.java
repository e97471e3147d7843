package com.draronex.appcore.ui;

import android.content.Context;

import com.draronex.settings.ApplicationSettings;

/** Installs a UI package (the page) from a zip or directory. */
public class UIPackageInstaller {

    private final Context context;
    private final ApplicationSettings settings;

    public UIPackageInstaller(Context context, ApplicationSettings settings) {
        this.context = context;
        this.settings = settings;
    }

    public boolean install(String path) {
        throw new UnsupportedOperationException();
    }

    public void prepareUIPackage() {
        throw new UnsupportedOperationException();
    }
}
