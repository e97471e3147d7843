package com.draronex.diagnostic.fwcom.io;

import android.content.Context;
import android.content.res.AssetManager;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.MessageDigest;
import java.util.Locale;

/**
 * File helpers that report failure by their result (false, null or "") instead of throwing.
 */
public final class FileUtils {
    private static final String TAG = "FileUtils";
    private static final long MIN_DOWNLOAD_SPACE = 100L * 1024 * 1024;

    private FileUtils() {
    }

    public static boolean fileExists(String path) {
        return !TextUtils.isEmpty(path) && new File(path).exists();
    }

    /**
     * Creates the directory and its parents; true when it exists afterwards.
     */
    public static boolean createDir(String path) {
        if (TextUtils.isEmpty(path)) {
            return false;
        }
        File dir = new File(path);
        return dir.isDirectory() || dir.mkdirs();
    }

    public static boolean createFile(String path) {
        return !TextUtils.isEmpty(path) && createFile(new File(path));
    }

    /**
     * Creates an empty file and its parent directories; true when the file exists afterwards.
     */
    public static boolean createFile(File file) {
        if (file.isFile()) {
            return true;
        }
        File parent = file.getParentFile();
        if (parent != null && !parent.isDirectory() && !parent.mkdirs()) {
            return false;
        }
        try {
            return file.createNewFile() || file.isFile();
        } catch (IOException e) {
            Log.e(TAG, "create file failed: " + file + ", " + e.getMessage());
            return false;
        }
    }

    /**
     * Deletes a file; a missing file counts as deleted. A directory is not touched.
     */
    public static boolean deleteFile(String path) {
        if (TextUtils.isEmpty(path)) {
            return false;
        }
        File file = new File(path);
        if (!file.exists()) {
            return true;
        }
        return file.isFile() && file.delete();
    }

    /**
     * Deletes a directory with everything in it; a missing directory counts as deleted.
     */
    public static boolean deleteDirectory(String path) {
        if (TextUtils.isEmpty(path)) {
            return false;
        }
        File dir = new File(path);
        if (!dir.exists()) {
            return true;
        }
        return dir.isDirectory() && deleteRecursively(dir);
    }

    /**
     * Deletes a file or a directory tree; a missing path counts as deleted.
     */
    public static boolean delete(String path) {
        if (TextUtils.isEmpty(path)) {
            return false;
        }
        File file = new File(path);
        return !file.exists() || deleteRecursively(file);
    }

    static boolean deleteRecursively(File file) {
        if (file.isDirectory()) {
            File[] children = file.listFiles();
            if (children != null) {
                for (File child : children) {
                    deleteRecursively(child);
                }
            }
        }
        return file.delete() || !file.exists();
    }

    /**
     * Copies a file, replacing the target and creating its directory. Returns the target path,
     * or null when the source is not a file or the copy fails.
     */
    public static String copyFile(String sourcePath, String targetPath) {
        if (TextUtils.isEmpty(sourcePath) || TextUtils.isEmpty(targetPath)) {
            return null;
        }
        File source = new File(sourcePath);
        if (!source.isFile()) {
            return null;
        }
        try (InputStream in = new FileInputStream(source)) {
            return writeStream(in, new File(targetPath)) ? targetPath : null;
        } catch (IOException e) {
            Log.e(TAG, "copy failed: " + sourcePath + " -> " + targetPath + ", " + e.getMessage());
            return null;
        }
    }

    /**
     * Copies an asset to dir/fileName. Returns the target path, or null on failure.
     */
    public static String copyAssetsFile(AssetManager assets, String assetName, String dir, String fileName) {
        File target = new File(dir, fileName);
        try (InputStream in = assets.open(assetName)) {
            return writeStream(in, target) ? target.getPath() : null;
        } catch (IOException e) {
            Log.e(TAG, "copy asset failed: " + assetName + ", " + e.getMessage());
            return null;
        }
    }

    static boolean writeStream(InputStream in, File target) throws IOException {
        File parent = target.getParentFile();
        if (parent != null && !parent.isDirectory() && !parent.mkdirs()) {
            return false;
        }
        try (OutputStream out = new FileOutputStream(target, false)) {
            copy(in, out);
        }
        return true;
    }

    /** Copies the rest of the stream to out; neither is closed. */
    public static void copy(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[8192];
        int read;
        while ((read = in.read(buffer)) != -1) {
            out.write(buffer, 0, read);
        }
    }

    /** The rest of the stream; it is not closed. */
    public static byte[] readAllBytes(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        copy(in, out);
        return out.toByteArray();
    }

    /**
     * Renames in place when possible, otherwise copies and deletes the source. Replaces the
     * target.
     */
    public static boolean renameFileFast(String fromPath, String toPath) {
        File from = new File(fromPath);
        File to = new File(toPath);
        if (!from.exists()) {
            return false;
        }
        if (from.getAbsoluteFile().equals(to.getAbsoluteFile())) {
            return true;
        }
        File parent = to.getParentFile();
        if (parent != null && !parent.isDirectory()) {
            parent.mkdirs();
        }
        if (to.exists() && to.isFile()) {
            to.delete();
        }
        if (from.renameTo(to)) {
            return true;
        }
        return copyFile(fromPath, toPath) != null && from.delete();
    }

    /**
     * The whole file as text, or null when it cannot be read.
     */
    public static String readAllText(File file, String charsetName) {
        try (InputStream in = new FileInputStream(file)) {
            return new String(readAllBytes(in), charsetName);
        } catch (IOException e) {
            Log.e(TAG, "read failed: " + file + ", " + e.getMessage());
            return null;
        }
    }

    public static boolean writeFile(String path, String content, boolean append, String charsetName) {
        try {
            return writeFile(path, content == null ? new byte[0] : content.getBytes(charsetName), append);
        } catch (IOException e) {
            Log.e(TAG, "write failed: " + path + ", " + e.getMessage());
            return false;
        }
    }

    /**
     * Writes or appends the bytes, creating the parent directories.
     */
    public static boolean writeFile(String path, byte[] data, boolean append) {
        if (TextUtils.isEmpty(path)) {
            return false;
        }
        File file = new File(path);
        File parent = file.getParentFile();
        if (parent != null && !parent.isDirectory() && !parent.mkdirs()) {
            return false;
        }
        try (OutputStream out = new FileOutputStream(file, append)) {
            out.write(data);
            return true;
        } catch (IOException e) {
            Log.e(TAG, "write failed: " + path + ", " + e.getMessage());
            return false;
        }
    }

    /**
     * The last path segment of a URL or path without its query, e.g.
     * "https://h/a/b/ui_1.2.zip?x=1" gives "ui_1.2.zip".
     */
    public static String getFileName(String url) {
        if (TextUtils.isEmpty(url)) {
            return "";
        }
        String path = url;
        int cut = path.indexOf('?');
        if (cut >= 0) {
            path = path.substring(0, cut);
        }
        cut = path.indexOf('#');
        if (cut >= 0) {
            path = path.substring(0, cut);
        }
        String name = path.substring(path.lastIndexOf('/') + 1);
        return Uri.decode(name);
    }

    /**
     * Lower-case hex MD5 of the file, or "" when it cannot be read.
     */
    public static String calculateFileMD5(File file, int bufferSize) {
        try (InputStream in = new FileInputStream(file)) {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            byte[] buffer = new byte[Math.max(1024, bufferSize)];
            int read;
            while ((read = in.read(buffer)) != -1) {
                digest.update(buffer, 0, read);
            }
            return toHex(digest.digest());
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * Lower-case hex MD5 of the UTF-8 bytes of the text.
     */
    public static String getMD5FromString(String text) {
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            return toHex(digest.digest((text == null ? "" : text).getBytes("UTF-8")));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static String toHex(byte[] bytes) {
        StringBuilder builder = new StringBuilder(bytes.length * 2);
        for (byte b : bytes) {
            builder.append(String.format(Locale.ENGLISH, "%02x", b & 0xFF));
        }
        return builder.toString();
    }

    /**
     * Whether the app's files directory has at least 100 MiB free.
     */
    public static boolean isHaveDownloadSpace(Context context) {
        return context.getFilesDir().getUsableSpace() >= MIN_DOWNLOAD_SPACE;
    }
}
