/*
 * Holds one step of an app download and install as a mutable bean. AppDownloadAndInstaller creates
 * a new instance for every step and fills only the fields that step uses, so the other fields keep
 * Java defaults: 0, false or null.
 */
package com.draronex.appcore.app;

/** State of an app download and install, sent to the page as NEW_APP_PREPARED. */
public class AppDownloadAndInstallState {

    /**
     * Set only on FAILED states: 20002 when the download threw, 20004 when no activity could open
     * the package.
     */
    private int errorCode;
    private String errorText;
    /**
     * Package name and version are read from the downloaded archive and stay null when it cannot
     * be parsed.
     */
    private String packageName;
    /**
     * On DOWNLOADED both sizes are the saved file's length, so progress reads complete; other
     * states leave them at 0.
     */
    private long currentSize;
    private long totalSize;
    /**
     * One of DOWNLOADING, DOWNLOADED, INSTALLING or FAILED.
     */
    private String state;
    private boolean success;
    private String description;
    private String version;
    private String url;

    public static AppDownloadAndInstallState newInstance() {
        return new AppDownloadAndInstallState();
    }

    public int getErrorCode() {
        return errorCode;
    }

    public void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }

    public String getErrorText() {
        return errorText;
    }

    public void setErrorText(String errorText) {
        this.errorText = errorText;
    }

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public long getCurrentSize() {
        return currentSize;
    }

    public void setCurrentSize(long currentSize) {
        this.currentSize = currentSize;
    }

    public long getTotalSize() {
        return totalSize;
    }

    public void setTotalSize(long totalSize) {
        this.totalSize = totalSize;
    }

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }

    public boolean isSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
