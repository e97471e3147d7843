package com.draronex.diagnostic.fwcom.servicedriver.download;

import java.util.HashMap;
import java.util.Map;

/**
 * What to download: the URLs, where to, under which service name, and whether to report progress.
 */
public class DownloadParameter {
    private String[] urls;
    private String serviceName;
    private Object userState;
    private String username;
    private String password;
    private String targetDir;
    private boolean showProgress;
    private final Map<String, String> md5s = new HashMap<>();

    public String[] getUrls() {
        return urls;
    }

    public void setUrls(String[] urls) {
        this.urls = urls;
    }

    public String getServiceName() {
        return serviceName;
    }

    public void setServiceName(String serviceName) {
        this.serviceName = serviceName;
    }

    public Object getUserState() {
        return userState;
    }

    public String getUsername() {
        return username;
    }

    public String getPassword() {
        return password;
    }

    public String getTargetDir() {
        return targetDir;
    }

    public void setTargetDir(String targetDir) {
        this.targetDir = targetDir;
    }

    public boolean isShowProgress() {
        return showProgress;
    }

    public void setShowProgress(boolean showProgress) {
        this.showProgress = showProgress;
    }

    /**
     * The expected MD5 of the file at this URL, or null when none is given.
     */
    public String fetchMD5(String url) {
        return md5s.get(url);
    }

    /**
     * Sets the MD5 the file at this URL must have once downloaded.
     */
    public void putMD5(String url, String md5) {
        md5s.put(url, md5);
    }
}
