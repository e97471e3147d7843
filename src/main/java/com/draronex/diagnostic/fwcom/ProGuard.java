package com.draronex.diagnostic.fwcom;

import com.draronex.diagnostic.fwcom.io.FileUtils;

import java.io.File;

/**
 * Puts a file that a diagnostic package hands over into the app's private storage.
 */
public final class ProGuard {

    private ProGuard() {
    }

    /**
     * Copies source to target (replacing it) and makes the copy readable and writable by the
     * app. Returns false when the source is missing or the copy fails.
     */
    public static boolean fixPro(String sourcePath, String targetPath) {
        if (FileUtils.copyFile(sourcePath, targetPath) == null) {
            return false;
        }
        File target = new File(targetPath);
        return target.setReadable(true, true) && target.setWritable(true, true);
    }
}
