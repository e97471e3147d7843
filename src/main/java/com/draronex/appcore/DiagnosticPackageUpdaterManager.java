package com.draronex.appcore;

import java.util.List;

/** Keeps the remote state (version, download, install) of every diagnostic package the user may upgrade. */
public class DiagnosticPackageUpdaterManager {

    /** One remote package and its upgrade state, sent to the page as JSON. */
    public static class RemotePackageState {

        public static String toArrayString(List<RemotePackageState> list) {
        throw new UnsupportedOperationException();
        }

        public String toJsonString() {
        throw new UnsupportedOperationException();
        }
    }

    public boolean isWorking() {
        throw new UnsupportedOperationException();
    }

    public boolean isNeedRefresh() {
        throw new UnsupportedOperationException();
    }

    public void setNeedRefresh(boolean needRefresh) {
        throw new UnsupportedOperationException();
    }

    public List<RemotePackageState> getRemotePackageStates() {
        throw new UnsupportedOperationException();
    }

    public void reset(boolean cultureChanged) {
        throw new UnsupportedOperationException();
    }

    public void addPackageToUpgradeCache(String packageName) {
        throw new UnsupportedOperationException();
    }

    public void downloadAndInstall(String packageName) {
        throw new UnsupportedOperationException();
    }

    public void downloadAndInstallAll() {
        throw new UnsupportedOperationException();
    }

    public boolean downloadCancel(String packageName) {
        throw new UnsupportedOperationException();
    }

    public void careUpgradeState() {
        throw new UnsupportedOperationException();
    }

    public void donotCareUpgradeState() {
        throw new UnsupportedOperationException();
    }
}
