package com.draronex.appcore.localvin;

/**
 * Installs a VIN database file in the background and reports the result to its listener.
 */
public class VINDatabaseInstaller {

    private IVINDatabaseInstallerListener listener;

    public IVINDatabaseInstallerListener getListener() {
        return listener;
    }

    public void setListener(IVINDatabaseInstallerListener listener) {
        this.listener = listener;
    }

    public void start() {
        throw new UnsupportedOperationException();
    }

    public void stop() {
        throw new UnsupportedOperationException();
    }

    public boolean install(String filePath, String version) {
        throw new UnsupportedOperationException();
    }

    public interface IVINDatabaseInstallerListener {
        void onVINDatabaseInstalled(String filePath, String vinCode, Exception e, int errorCode);

        void onVINDatabaseUninstalled(String filePath, Exception e, int errorCode);
    }
}
