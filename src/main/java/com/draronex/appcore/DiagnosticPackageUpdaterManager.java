package com.draronex.appcore;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/** Keeps the remote state (version, download, install) of every diagnostic package the user may upgrade. */
public class DiagnosticPackageUpdaterManager {
    /** The URL each package is being downloaded from, while its download runs. */
    private final Map<String, String> downloadingUrls = new ConcurrentHashMap<>();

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

    /**
     * Cancels the running download of this package; false when none runs.
     */
    public boolean downloadCancel(String packageName) {
        String url = packageName == null ? null : downloadingUrls.get(packageName);
        if (url == null) {
            return false;
        }
        ApplicationContext.getApplicationContext().getDownloadService().cancel(url);
        return true;
    }

    public void careUpgradeState() {
        throw new UnsupportedOperationException();
    }

    public void donotCareUpgradeState() {
        throw new UnsupportedOperationException();
    }
}
