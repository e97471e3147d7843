package com.draronex.appcore;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.draronex.dcloud.models.UpdateSoftWithSecurity;
import com.draronex.diagnostic.fs.DiagnosticPackageFileManager;
import com.draronex.diagnostic.fwcom.MiscUtils;
import com.draronex.diagnostic.fwcom.io.FileUtils;
import com.draronex.diagnostic.fwcom.servicedriver.dpack.DiagnosticPackageInfo;
import com.draronex.diagnostic.fwcom.servicedriver.download.DownloadParameter;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;

/**
 * Keeps the remote state (version, download, install) of every diagnostic package the user may
 * upgrade: the cloud's list (from DiagnosticPackageUpdater) against the installed packages. The
 * list goes to the listeners through updaterStateListPrepared; while the page cares (its upgrade
 * list is shown) each change of a state goes through updaterStateChange.
 */
public class DiagnosticPackageUpdaterManager {
    public static final String UPGRADABLE = "UPGRADABLE";
    public static final String LATEST = "LATEST";
    public static final String DOWNLOADING = "DOWNLOADING";
    public static final String INSTALLING = "INSTALLING";
    public static final String INSTALLED = "INSTALLED";
    public static final String FAILED = "FAILED";
    /** The download ended without an error code of its own (cancelled). */
    public static final int ERROR_DOWNLOAD_FAILED = 20006;

    /** The URL each package is being downloaded from, while its download runs. */
    private final Map<String, String> downloadingUrls = new ConcurrentHashMap<>();
    private final List<RemotePackageState> states = new CopyOnWriteArrayList<>();
    private volatile boolean working;
    private volatile boolean needRefresh;
    private volatile boolean careUpgradeState;

    /** One remote package and its upgrade state, sent to the page as JSON. */
    public static class RemotePackageState {
        public String packageName;
        /** The installed version, null when the package is not installed. */
        public String localVersion;
        public String remoteVersion;
        public String url;
        public String md5;
        public long size;
        public String state;
        public int progress;
        public int errorCode;

        public static String toArrayString(List<RemotePackageState> list) {
            return JSON.toJSONString(list == null ? Collections.emptyList() : list);
        }

        public String toJsonString() {
            return JSON.toJSONString(this);
        }
    }

    /** Whether the states of a cloud check are at hand. */
    public boolean isWorking() {
        return working;
    }

    public boolean isNeedRefresh() {
        return needRefresh;
    }

    public void setNeedRefresh(boolean needRefresh) {
        this.needRefresh = needRefresh;
    }

    public List<RemotePackageState> getRemotePackageStates() {
        return new ArrayList<>(states);
    }

    /**
     * Takes the cloud's list: one state per package (its newest version) against the installed
     * version, then tells the listeners the list is prepared.
     */
    public void prepare(List<UpdateSoftWithSecurity> softs) {
        Map<String, UpdateSoftWithSecurity> newest = new LinkedHashMap<>();
        for (UpdateSoftWithSecurity soft : softs) {
            UpdateSoftWithSecurity known = soft.SoftName == null ? null : newest.get(soft.SoftName);
            if (soft.SoftName != null && (known == null || MiscUtils.numericVersionCompare(soft.Version, known.Version) > 0)) {
                newest.put(soft.SoftName, soft);
            }
        }
        List<RemotePackageState> prepared = new ArrayList<>();
        for (UpdateSoftWithSecurity soft : newest.values()) {
            RemotePackageState state = new RemotePackageState();
            state.packageName = soft.SoftName;
            state.remoteVersion = soft.Version;
            state.url = soft.Url;
            state.md5 = soft.MD5;
            state.size = soft.Size;
            prepared.add(state);
        }
        compareWithInstalled(prepared);
        states.clear();
        states.addAll(prepared);
        working = true;
        for (IApplicationContextCallback listener : context().getApplicationContextListeners()) {
            listener.updaterStateListPrepared(getRemotePackageStates());
        }
    }

    private static void compareWithInstalled(List<RemotePackageState> list) {
        Map<String, String> installed = new HashMap<>();
        for (DiagnosticPackageInfo info : context().getLocalPackageCache().getCacheObject()) {
            installed.put(info.getApplicationId(), info.getVersionName());
        }
        for (RemotePackageState state : list) {
            state.localVersion = installed.get(state.packageName);
            state.state = state.localVersion == null || MiscUtils.numericVersionCompare(state.localVersion, state.remoteVersion) < 0
                    ? UPGRADABLE : LATEST;
        }
    }

    /**
     * With a changed culture the states are dropped (the cloud's list depends on it) and the next
     * check fetches them; otherwise they are compared with the installed packages again.
     */
    public void reset(boolean cultureChanged) {
        if (cultureChanged) {
            working = false;
            states.clear();
        } else {
            compareWithInstalled(states);
        }
    }

    /** The package (uninstalled) is offered for install again. */
    public void addPackageToUpgradeCache(String packageName) {
        RemotePackageState state = find(packageName);
        if (state != null) {
            state.localVersion = null;
            changeState(state, UPGRADABLE);
        }
    }

    /**
     * Downloads the package's file into the download folder, installs it in place of the
     * installed versions and deletes the file; returns when done. Nothing happens for a package
     * the last check did not list or one that is downloading.
     */
    public void downloadAndInstall(String packageName) {
        RemotePackageState state = find(packageName);
        if (state == null || TextUtils.isEmpty(state.url) || downloadingUrls.putIfAbsent(packageName, state.url) != null) {
            return;
        }
        ApplicationContext context = context();
        DownloadParameter parameter = new DownloadParameter();
        parameter.setUrls(new String[]{state.url});
        parameter.setServiceName("downloadAndInstallPackage");
        parameter.setTargetDir(DiagnosticPackageFileManager.getDownloadPackageCacheDir(context.getContext()));
        parameter.setShowProgress(true);
        if (!TextUtils.isEmpty(state.md5)) {
            parameter.putMD5(state.url, state.md5);
        }
        new File(parameter.getTargetDir()).mkdirs();
        final CountDownLatch end = new CountDownLatch(1);
        final int[] errorCode = {0};
        final String[] file = {null};
        state.progress = 0;
        state.errorCode = 0;
        changeState(state, DOWNLOADING);
        try {
            context.getDownloadService().download(parameter, (downloader, notification) -> {
                if (!state.url.equals(notification.getUrl())) {
                    return;
                }
                if ("END".equals(notification.getState())) {
                    boolean failed = notification.isCanceled() || notification.isHasError();
                    errorCode[0] = !failed ? 0 : notification.getErrorCode() != 0 ? notification.getErrorCode() : ERROR_DOWNLOAD_FAILED;
                    file[0] = notification.getTargetPath();
                    end.countDown();
                } else {
                    state.progress = notification.getProgress();
                }
            });
            end.await();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            errorCode[0] = ERROR_DOWNLOAD_FAILED;
        } finally {
            downloadingUrls.remove(packageName);
        }
        if (errorCode[0] != 0) {
            state.errorCode = errorCode[0];
            changeState(state, FAILED);
            return;
        }
        changeState(state, INSTALLING);
        boolean installed = context.getDiagnosticPackageManager().install(file[0],
                DiagnosticPackageFileManager.getInstalledPackageRoot(context.getContext()), true, packageName);
        FileUtils.deleteFile(file[0]);
        if (installed) {
            state.localVersion = state.remoteVersion;
        } else {
            state.errorCode = DiagnosticPackageManager.ERROR_INSTALL_FAILED;
        }
        changeState(state, installed ? INSTALLED : FAILED);
    }

    /** Downloads and installs, one after another, every package that is upgradable or failed. */
    public void downloadAndInstallAll() {
        for (RemotePackageState state : getRemotePackageStates()) {
            if (UPGRADABLE.equals(state.state) || FAILED.equals(state.state)) {
                downloadAndInstall(state.packageName);
            }
        }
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

    /** The page shows its upgrade list: each change of a state is reported. */
    public void careUpgradeState() {
        careUpgradeState = true;
    }

    public void donotCareUpgradeState() {
        careUpgradeState = false;
    }

    private RemotePackageState find(String packageName) {
        for (RemotePackageState state : states) {
            if (TextUtils.equals(state.packageName, packageName)) {
                return state;
            }
        }
        return null;
    }

    private void changeState(RemotePackageState state, String value) {
        state.state = value;
        if (careUpgradeState) {
            for (IApplicationContextCallback listener : context().getApplicationContextListeners()) {
                listener.updaterStateChange(state);
            }
        }
    }

    private static ApplicationContext context() {
        return ApplicationContext.getApplicationContext();
    }
}
