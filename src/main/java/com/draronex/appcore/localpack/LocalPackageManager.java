package com.draronex.appcore.localpack;

/** Copies and installs diagnostic packages found in local storage; reports through onLocalPackageCopyInstallStateChanged. */
public class LocalPackageManager {

    /** One step of a local copy-and-install, sent to the page as LOCAL_PACKAGE_COPY. */
    public static class LocalPackageManageEvent {

        private String event;
        private String copySource;
        private int errorCode;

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

    public void start() {
        throw new UnsupportedOperationException();
    }

    public void scanLegacyAppInstalledPackagesIfNecessary() {
        throw new UnsupportedOperationException();
    }
}
