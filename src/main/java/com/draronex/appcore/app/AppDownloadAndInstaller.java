package com.draronex.appcore.app;

/** Downloads a new app version and installs it; reports through onDownloadAndInstallAppStateChanged. */
public class AppDownloadAndInstaller {

    public void install(String url, boolean silent) {
        throw new UnsupportedOperationException();
    }
}
