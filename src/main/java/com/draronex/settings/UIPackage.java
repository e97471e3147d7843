package com.draronex.settings;

/**
 * The installed web UI (the page) that the app shows: its directory and version.
 */
public class UIPackage {
    private final String path;
    private final String versionName;

    UIPackage(String path, String versionName) {
        this.path = path;
        this.versionName = versionName;
    }

    public String getPath() {
        return path;
    }

    public String getVersionName() {
        return versionName;
    }
}
