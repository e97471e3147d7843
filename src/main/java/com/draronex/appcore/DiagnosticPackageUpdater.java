package com.draronex.appcore;

/** Asks the cloud which diagnostic packages have newer versions. */
public class DiagnosticPackageUpdater {

    public void checkNewVersion() {
        throw new UnsupportedOperationException();
    }
}
