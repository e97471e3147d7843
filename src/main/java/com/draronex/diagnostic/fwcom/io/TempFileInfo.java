/*
 * Mutable state of one resumable download: source URL, target path, expected and written byte
 * counts and a hash, which TempFile saves to and reloads from its side file. Username and password
 * can only be set here and are not part of what TempFile saves.
 */
package com.draronex.diagnostic.fwcom.io;

/**
 * The state of one download into a TempFile: where it comes from, where it goes and how much of
 * it is on disk.
 */
public class TempFileInfo {
    private String url;
    private String targetPath;
    /**
     * Zero or less means unknown; TempFile then never treats the file as complete and keeps its
     * side file.
     */
    private long totalSize;
    /**
     * Bytes written so far; TempFile.write advances it and a resume restores it from the side
     * file.
     */
    private long currentSize;
    private String hash;
    private String username;
    private String password;

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getTargetPath() {
        return targetPath;
    }

    public void setTargetPath(String targetPath) {
        this.targetPath = targetPath;
    }

    public long getTotalSize() {
        return totalSize;
    }

    public void setTotalSize(long totalSize) {
        this.totalSize = totalSize;
    }

    public long getCurrentSize() {
        return currentSize;
    }

    public void setCurrentSize(long currentSize) {
        this.currentSize = currentSize;
    }

    public String getHash() {
        return hash;
    }

    public void setHash(String hash) {
        this.hash = hash;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public void setPassword(String password) {
        this.password = password;
    }
}
