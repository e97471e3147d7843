package com.draronex.appcore.localpack;

import android.content.Context;
import android.os.Environment;
import android.util.Log;

import com.draronex.appcore.ApplicationContext;
import com.draronex.appcore.IApplicationContextCallback;
import com.draronex.diagnostic.fs.DiagnosticPackageFileManager;
import com.draronex.diagnostic.fs.manager.FileSystem;
import com.draronex.diagnostic.fwcom.io.FileUtils;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/** Copies and installs diagnostic packages found in local storage; reports through onLocalPackageCopyInstallStateChanged. */
public class LocalPackageManager {
    private static final String TAG = "LocalPackageManager";
    /** The package root of the legacy app, in shared storage. */
    static final String LEGACY_ROOT_NAME = "DRARONEX";
    /** Marks, in the package root, that the legacy packages have been taken over. */
    static final String LEGACY_SCANNED_FLAG = ".legacy-packages-copied";
    public static final int ERROR_COPY_FAILED = 10155;

    private ExecutorService worker;

    /** One step of a local copy-and-install, sent to the page as LOCAL_PACKAGE_COPY. */
    public static class LocalPackageManageEvent {

        private String event;
        private String copySource;
        private int errorCode;

        public LocalPackageManageEvent(String event, String copySource, int errorCode) {
            this.event = event;
            this.copySource = copySource;
            this.errorCode = errorCode;
        }

        public String getEvent() {
            return event;
        }

        public String getCopySource() {
            return copySource;
        }

        public int getErrorCode() {
            return errorCode;
        }
    }

    /** Starts the worker the copy-installs run on (once). */
    public synchronized void start() {
        if (worker == null) {
            worker = Executors.newSingleThreadExecutor(r -> {
                Thread thread = new Thread(r, TAG);
                thread.setDaemon(true);
                return thread;
            });
        }
    }

    /**
     * Once the manager runs, queues the take-over of the packages the legacy app installed in
     * shared storage: they are copied into the package root and marked installed, reported as
     * COPY_INSTALL_COMPLETED (error code 0) or COPY_INSTALL_STOP. Done once per package root.
     */
    public synchronized void scanLegacyAppInstalledPackagesIfNecessary() {
        if (worker != null) {
            worker.execute(this::copyLegacyPackages);
        }
    }

    private void copyLegacyPackages() {
        ApplicationContext context = ApplicationContext.getApplicationContext();
        Context android = context.getContext();
        File root = new File(DiagnosticPackageFileManager.getInstalledPackageRoot(android));
        File flag = new File(root, LEGACY_SCANNED_FLAG);
        File legacy = new File(Environment.getExternalStorageDirectory(), LEGACY_ROOT_NAME);
        try {
            if (flag.exists() || !legacy.isDirectory() || legacy.getCanonicalPath().equals(root.getCanonicalPath())) {
                return;
            }
            root.mkdirs();
            FileSystem legacyFiles = new FileSystem(legacy.getPath());
            boolean ok = true;
            File[] groups = legacy.listFiles(File::isDirectory);
            for (File group : groups == null ? new File[0] : groups) {
                ok &= legacyFiles.copyNode(group.getPath(), root.getPath());
                for (String packageId : legacyFiles.formFileDirFindPackageID(legacy.getPath(), group.getPath())) {
                    context.getLocalPackageCache().packageInstalled(packageId);
                }
            }
            if (ok) {
                FileUtils.createFile(flag);
            }
            report(context, new LocalPackageManageEvent(ok ? "COPY_INSTALL_COMPLETED" : "COPY_INSTALL_STOP",
                    legacy.getPath(), ok ? 0 : ERROR_COPY_FAILED));
        } catch (IOException | RuntimeException e) {
            Log.e(TAG, "copying the legacy packages failed: " + e);
            report(context, new LocalPackageManageEvent("COPY_INSTALL_STOP", legacy.getPath(), ERROR_COPY_FAILED));
        }
    }

    private static void report(ApplicationContext context, LocalPackageManageEvent event) {
        for (IApplicationContextCallback listener : context.getApplicationContextListeners()) {
            listener.onLocalPackageCopyInstallStateChanged(event);
        }
    }
}
