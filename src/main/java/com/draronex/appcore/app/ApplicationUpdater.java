package com.draronex.appcore.app;

/** Checks the cloud for a newer app version and config; reports through checkApplicationCompleted. */
public class ApplicationUpdater {

    public void checkNewConfig() {
        throw new UnsupportedOperationException();
    }

    public void checkNewVersion(boolean silent) {
        throw new UnsupportedOperationException();
    }

    public String getRemoteProductManual() {
        throw new UnsupportedOperationException();
    }
}
