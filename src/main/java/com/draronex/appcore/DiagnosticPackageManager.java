package com.draronex.appcore;

import android.content.Context;
import android.text.TextUtils;

import com.draronex.diagnostic.dpack.PackageCacheFactory;
import com.draronex.diagnostic.dpack.cache.sqlite.SqlitePackageCache;
import com.draronex.diagnostic.dpack.v1.DiagnosticPackageParserV1;
import com.draronex.diagnostic.fs.DiagnosticPackageFileManager;
import com.draronex.diagnostic.fwcom.io.FileUtils;
import com.draronex.diagnostic.fwcom.io.ZipUtils;
import com.draronex.diagnostic.fwcom.servicedriver.dpack.DiagnosticPackageInfo;
import com.draronex.diagnostic.fwcom.servicedriver.dpack.DiagnosticPackageInstallerEventArguments;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * Installs and uninstalls diagnostic packages (the kernel's package service). A package zip holds
 * its package laid out as under the package root ("GROUP/AREA/ID/VERSION/package.json", see
 * DiagnosticPackageParserV1). Results go to the listeners through onPMInstallCompleted,
 * onPMUninstallCompleted and onPMBatchInstall*; installed packages are marked in the local
 * package cache first, so a listener that reads it sees them.
 */
public class DiagnosticPackageManager {
    /** The file is no package zip (no package manifest in it). */
    public static final int ERROR_NOT_A_PACKAGE = 10150;
    public static final int ERROR_INSTALL_FAILED = 10151;
    public static final int ERROR_NOT_INSTALLED = 10152;
    public static final int ERROR_UNINSTALL_FAILED = 10153;

    /**
     * Unpacks the package zip src into the package root dest; with overwrite, each package's
     * folder (all its versions) is removed first, else the new version joins the others.
     */
    public boolean install(String src, String dest, boolean overwrite, String extra) {
        boolean ok = false;
        int errorCode = ERROR_NOT_A_PACKAGE;
        String errorText = "no diagnostic package in " + src;
        List<String> packageDirs = new ArrayList<>();
        try {
            packageDirs = packageDirsIn(new File(src));
            if (!packageDirs.isEmpty()) {
                if (overwrite) {
                    for (String dir : packageDirs) {
                        FileUtils.delete(new File(dest, dir).getPath());
                    }
                }
                ZipUtils.unzip(new File(src), new File(dest));
                ok = true;
                errorCode = 0;
                errorText = "";
            }
        } catch (IOException | RuntimeException e) {
            errorCode = ERROR_INSTALL_FAILED;
            errorText = String.valueOf(e.getMessage());
        }
        if (ok) {
            for (String dir : packageDirs) {
                context().getLocalPackageCache().packageInstalled(new File(dir).getName());
            }
        }
        for (IApplicationContextCallback listener : context().getApplicationContextListeners()) {
            listener.onPMInstallCompleted(src, dest, overwrite, ok, errorCode, errorText);
        }
        return ok;
    }

    /** The package folders ("GROUP/AREA/ID") whose manifests the zip holds. */
    private static List<String> packageDirsIn(File zip) throws IOException {
        List<String> dirs = new ArrayList<>();
        try (ZipFile file = new ZipFile(zip)) {
            for (Enumeration<? extends ZipEntry> entries = file.entries(); entries.hasMoreElements(); ) {
                String[] parts = entries.nextElement().getName().split("/");
                if (parts.length == DiagnosticPackageParserV1.PACKAGE_DEPTH + 2
                        && DiagnosticPackageParserV1.MANIFEST_NAME.equals(parts[parts.length - 1])
                        && !Arrays.asList(parts).contains("..")) {
                    String dir = parts[0] + "/" + parts[1] + "/" + parts[2];
                    if (!dirs.contains(dir)) {
                        dirs.add(dir);
                    }
                }
            }
        }
        return dirs;
    }

    /**
     * Installs each package zip into the package root, reporting PREPARING, PROGRESS after each
     * one and COMPLETED through onPMBatchInstall*.
     */
    public void installPackages(String[] paths) {
        String root = DiagnosticPackageFileManager.getInstalledPackageRoot(context().getContext());
        int failed = 0;
        for (IApplicationContextCallback listener : context().getApplicationContextListeners()) {
            listener.onPMBatchInstallPreparing(new DiagnosticPackageInstallerEventArguments("PREPARING", paths.length, 0, 0, null, false));
        }
        for (int i = 0; i < paths.length; i++) {
            boolean ok = install(paths[i], root, false, "");
            failed += ok ? 0 : 1;
            for (IApplicationContextCallback listener : context().getApplicationContextListeners()) {
                listener.onPMBatchInstallProgress(new DiagnosticPackageInstallerEventArguments("PROGRESS", paths.length, i + 1, failed, paths[i], ok));
            }
        }
        for (IApplicationContextCallback listener : context().getApplicationContextListeners()) {
            listener.onPMBatchInstallCompleted(new DiagnosticPackageInstallerEventArguments("COMPLETED", paths.length, paths.length, failed, null, failed == 0));
        }
    }

    /** Removes the installed package (its folder and its cache entries). */
    public void uninstall(String packageName) {
        Context context = context().getContext();
        String path = null;
        for (DiagnosticPackageInfo info : PackageCacheFactory.buildFilePackageCacheEx(culture(), context).getDatabase()) {
            if (TextUtils.equals(info.getApplicationId(), packageName)) {
                path = info.getInstallPath();
                break;
            }
        }
        boolean ok = path != null && FileUtils.delete(path);
        if (ok) {
            context().getLocalPackageCache().packageUninstalled(packageName);
        }
        int errorCode = ok ? 0 : path == null ? ERROR_NOT_INSTALLED : ERROR_UNINSTALL_FAILED;
        for (IApplicationContextCallback listener : context().getApplicationContextListeners()) {
            listener.onPMUninstallCompleted(path == null ? packageName : path, ok, errorCode, ok ? "" : "cannot uninstall " + packageName);
        }
    }

    /**
     * Selects this culture for the installed packages that carry a manifest (their display names
     * follow it); entries without one keep theirs.
     */
    public void setCulture(String culture) {
        SqlitePackageCache cache = PackageCacheFactory.buildFilePackageCacheEx(culture, context().getContext());
        String prodMacro = context().getEnvironmentBuilder().getEnvironment().getSettings().getModelProfile().getProdMacro();
        List<DiagnosticPackageInfo> selected = new ArrayList<>();
        for (DiagnosticPackageInfo info : cache.getDatabase()) {
            DiagnosticPackageInfo reselected = info.getInstallPath() == null || info.getVersionName() == null ? null
                    : DiagnosticPackageParserV1.parse(new File(info.getInstallPath(), info.getVersionName()), culture, prodMacro);
            if (reselected != null) {
                selected.add(reselected);
            }
        }
        if (!selected.isEmpty()) {
            cache.put(selected.toArray(new DiagnosticPackageInfo[0]));
        }
    }

    private static ApplicationContext context() {
        return ApplicationContext.getApplicationContext();
    }

    private static String culture() {
        return context().getEnvironmentBuilder().getEnvironment().getSettings().getUserProfile().getCulture();
    }
}
