package com.draronex.appcore.localvin;

import android.text.TextUtils;

import java.io.File;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Installs a VIN database file in the background and reports the result to its listener
 * (errorCode 0 when installed, ERROR_INSTALL when not). install works between start and stop.
 */
public class VINDatabaseInstaller {
    public static final int ERROR_INSTALL = 1;

    private final VINDatabaseManager manager;
    private IVINDatabaseInstallerListener listener;
    private ExecutorService worker;

    VINDatabaseInstaller(VINDatabaseManager manager) {
        this.manager = manager;
    }

    public IVINDatabaseInstallerListener getListener() {
        return listener;
    }

    public void setListener(IVINDatabaseInstallerListener listener) {
        this.listener = listener;
    }

    public synchronized void start() {
        if (worker == null) {
            worker = Executors.newSingleThreadExecutor();
        }
    }

    /** Takes no more installs; one already queued still finishes. */
    public synchronized void stop() {
        if (worker != null) {
            worker.shutdown();
            worker = null;
        }
    }

    /** Queues the install; false when not started or there is no such file or version. */
    public synchronized boolean install(final String filePath, final String version) {
        if (worker == null || TextUtils.isEmpty(version) || TextUtils.isEmpty(filePath) || !new File(filePath).isFile()) {
            return false;
        }
        worker.execute(new Runnable() {
            @Override
            public void run() {
                Exception error = null;
                try {
                    manager.install(filePath, version);
                } catch (Exception e) {
                    error = e;
                }
                IVINDatabaseInstallerListener current = listener;
                if (current != null) {
                    current.onVINDatabaseInstalled(filePath, version, error, error == null ? 0 : ERROR_INSTALL);
                }
            }
        });
        return true;
    }

    public interface IVINDatabaseInstallerListener {
        void onVINDatabaseInstalled(String filePath, String vinCode, Exception e, int errorCode);

        void onVINDatabaseUninstalled(String filePath, Exception e, int errorCode);
    }
}
