package com.draronex.appcore.ui;

/** Asks the cloud for a newer UI package; reports through checkUICompleted. */
public class UIPackageUpdater {

    public void checkNewVersion() {
        throw new UnsupportedOperationException();
    }
}
