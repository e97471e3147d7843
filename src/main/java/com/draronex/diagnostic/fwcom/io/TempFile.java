package com.draronex.diagnostic.fwcom.io;

import android.text.TextUtils;

import com.alibaba.fastjson.JSONObject;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * A download written straight to its target path, with its state in a side file
 * ("target.tmpinfo"). sync() records the size on disk; a later createOrLoad() for the same URL
 * and target resumes from that recorded size, and bytes written after the last sync() are
 * dropped. The side file goes away once the file is complete (close() with the current size at
 * the total) or deleted.
 */
public class TempFile {
    static final String INFO_SUFFIX = ".tmpinfo";

    private final TempFileInfo fileInfo;
    private RandomAccessFile file;

    private TempFile(TempFileInfo fileInfo) {
        this.fileInfo = fileInfo;
    }

    /**
     * Returns the stored state when the side file records the same URL for the same target and
     * the data file still holds the recorded bytes; otherwise the given info, starting at 0.
     */
    public static TempFile createOrLoad(TempFileInfo info) {
        TempFileInfo stored = readInfo(info.getTargetPath());
        if (stored != null && TextUtils.equals(stored.getUrl(), info.getUrl())) {
            File data = new File(info.getTargetPath());
            if (data.isFile() && data.length() >= stored.getCurrentSize() && stored.getCurrentSize() >= 0) {
                stored.setTargetPath(info.getTargetPath());
                return new TempFile(stored);
            }
        }
        info.setCurrentSize(0);
        return new TempFile(info);
    }

    /**
     * The file name of a URL (path's last segment, without query); the MD5 of the URL when the
     * URL has none, e.g. for "https://host/".
     */
    public static String getUrlFileNameEx(String url) {
        String name = FileUtils.getFileName(url);
        if (TextUtils.isEmpty(name)) {
            return FileUtils.getMD5FromString(url);
        }
        return name;
    }

    public TempFileInfo getFileInfo() {
        return fileInfo;
    }

    /**
     * Opens the target for writing at the current size, cutting off anything after it, and
     * records the state. Returns false when the file cannot be opened.
     */
    public boolean open() {
        try {
            File target = new File(fileInfo.getTargetPath());
            File parent = target.getParentFile();
            if (parent != null && !parent.isDirectory() && !parent.mkdirs()) {
                return false;
            }
            closeQuietly();
            file = new RandomAccessFile(target, "rw");
            file.setLength(fileInfo.getCurrentSize());
            file.seek(fileInfo.getCurrentSize());
            writeInfo();
            return true;
        } catch (IOException e) {
            closeQuietly();
            return false;
        }
    }

    public void write(byte[] buffer, int offset, int length) throws IOException {
        if (file == null) {
            throw new IOException("temp file not open.");
        }
        file.write(buffer, offset, length);
        fileInfo.setCurrentSize(fileInfo.getCurrentSize() + length);
    }

    /**
     * Flushes the data to disk, then records the current size.
     */
    public void sync() throws IOException {
        if (file != null) {
            file.getFD().sync();
        }
        writeInfo();
    }

    /**
     * Syncs and closes; a complete file loses its side file.
     */
    public void close() throws IOException {
        if (file == null) {
            return;
        }
        try {
            sync();
        } finally {
            closeQuietly();
        }
        if (fileInfo.getTotalSize() > 0 && fileInfo.getCurrentSize() >= fileInfo.getTotalSize()) {
            new File(infoPath(fileInfo.getTargetPath())).delete();
        }
    }

    /**
     * Closes and removes the data and its side file.
     */
    public void delete() {
        closeQuietly();
        new File(fileInfo.getTargetPath()).delete();
        new File(infoPath(fileInfo.getTargetPath())).delete();
        fileInfo.setCurrentSize(0);
    }

    private void closeQuietly() {
        if (file != null) {
            try {
                file.close();
            } catch (IOException ignored) {
                // nothing left to release
            }
            file = null;
        }
    }

    private void writeInfo() throws IOException {
        JSONObject json = new JSONObject();
        json.put("url", fileInfo.getUrl());
        json.put("totalSize", fileInfo.getTotalSize());
        json.put("currentSize", fileInfo.getCurrentSize());
        json.put("hash", fileInfo.getHash());
        if (!FileUtils.writeFile(infoPath(fileInfo.getTargetPath()), json.toJSONString(), false, "UTF-8")) {
            throw new IOException("cannot record " + fileInfo.getTargetPath());
        }
    }

    private static TempFileInfo readInfo(String targetPath) {
        File infoFile = new File(infoPath(targetPath));
        if (!infoFile.isFile()) {
            return null;
        }
        try {
            JSONObject json = JSONObject.parseObject(FileUtils.readAllText(infoFile, "UTF-8"));
            if (json == null) {
                return null;
            }
            TempFileInfo info = new TempFileInfo();
            info.setUrl(json.getString("url"));
            info.setTotalSize(json.getLongValue("totalSize"));
            info.setCurrentSize(json.getLongValue("currentSize"));
            info.setHash(json.getString("hash"));
            return info;
        } catch (RuntimeException e) {
            return null;
        }
    }

    private static String infoPath(String targetPath) {
        return targetPath + INFO_SUFFIX;
    }
}
