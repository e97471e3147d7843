package com.draronex.appcore;

/** Installs and uninstalls diagnostic packages through the package service. */
public class DiagnosticPackageManager {

    public void install(String src, String dest, boolean overwrite, String extra) {
        throw new UnsupportedOperationException();
    }

    public void uninstall(String packageName) {
        throw new UnsupportedOperationException();
    }

    public void setCulture(String culture) {
        throw new UnsupportedOperationException();
    }
}
