package com.draronex.appcore.ecudata;

/**
 * Which ECU data file to fetch from the cloud's object storage.
 */
public class DownloadOSSFileParameter {
    private String key;
    private boolean showProgress;

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public boolean isShowProgress() {
        return showProgress;
    }

    public void setShowProgress(boolean showProgress) {
        this.showProgress = showProgress;
    }
}
