package com.draronex.diagnostic.dpack.v1;

import android.text.TextUtils;

import com.draronex.diagnostic.fwcom.io.FileUtils;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * The licence file (license.dat) of an installed package, bound to a serial number: it holds the
 * SHA-256 (hex) of the serial number it was made for.
 */
public class PackageTool {
    public static final String LICENSE_FILE_NAME = "license.dat";

    /**
     * True only when the package folder holds a licence made for this (non-empty) serial number.
     */
    public static boolean ValidateLicense(String packagePath, String serialNo) {
        if (TextUtils.isEmpty(packagePath) || TextUtils.isEmpty(serialNo)) {
            return false;
        }
        String text = FileUtils.readAllText(new File(packagePath, LICENSE_FILE_NAME), "UTF-8");
        return text != null && text.trim().equals(digest(serialNo));
    }

    /**
     * Writes the package folder's licence for this serial number; nothing without a folder or a
     * serial number.
     */
    public static void GenerateLicense(String packagePath, String serialNo) {
        if (TextUtils.isEmpty(packagePath) || TextUtils.isEmpty(serialNo) || !new File(packagePath).isDirectory()) {
            return;
        }
        FileUtils.writeFile(new File(packagePath, LICENSE_FILE_NAME).getPath(), digest(serialNo), false, "UTF-8");
    }

    private static String digest(String serialNo) {
        try {
            byte[] hash = MessageDigest.getInstance("SHA-256").digest(serialNo.getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder();
            for (byte b : hash) {
                hex.append(String.format("%02x", b & 0xFF));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
