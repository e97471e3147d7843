package com.draronex.appcore.ui;

import android.content.Context;
import android.util.Log;

import com.alibaba.fastjson.JSONObject;
import com.draronex.diagnostic.fs.UIPackageFileManager;
import com.draronex.diagnostic.fwcom.MiscUtils;
import com.draronex.diagnostic.fwcom.io.FileUtils;
import com.draronex.diagnostic.fwcom.io.ZipUtils;
import com.draronex.settings.ApplicationSettings;
import com.draronex.settings.UIPackage;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Locale;

/**
 * Installs a UI package (the page) from its zip: the zip holds index.html and a manifest.json
 * with versionName and versionCode, and is unpacked into the UI directory under its versionCode.
 */
public class UIPackageInstaller {

    private static final String TAG = "UIPackageInstaller";
    private final Context context;
    private final ApplicationSettings settings;

    public UIPackageInstaller(Context context, ApplicationSettings settings) {
        this.context = context;
        this.settings = settings;
    }

    /**
     * Unpacks the zip beside the installed versions, then puts it in place of the version it
     * names. Returns false when the zip cannot be read or names no versionCode.
     */
    public boolean install(String path) {
        File zip = path == null ? null : new File(path);
        if (zip == null || !zip.isFile()) {
            return false;
        }
        String uiDir = UIPackageFileManager.getUIDir(context);
        File temp = new File(uiDir, "installing-" + System.nanoTime());
        try {
            JSONObject manifest;
            try (InputStream in = new FileInputStream(zip)) {
                manifest = EmbededUIManager.readManifest(in);
            }
            Integer versionCode = manifest == null ? null : manifest.getInteger("versionCode");
            if (versionCode == null || versionCode < 0) {
                Log.w(TAG, "ui package without versionCode: " + path);
                return false;
            }
            ZipUtils.unzip(zip, temp);
            File target = new File(uiDir, String.valueOf(versionCode));
            FileUtils.deleteDirectory(target.getPath());
            return temp.renameTo(target);
        } catch (IOException | RuntimeException e) {
            Log.e(TAG, "install ui package failed: " + path + ", " + e.getMessage());
            return false;
        } finally {
            FileUtils.deleteDirectory(temp.getPath());
        }
    }

    /**
     * Installs the newest local UI package when it is newer than the installed UI (any, when no
     * intact UI, one with its index.html, is installed): the zips downloaded into the UI directory
     * and the one embedded in the assets. An older one never replaces a newer one; an installed
     * download is deleted.
     */
    public void prepareUIPackage() {
        UIPackage installed = settings.getUIPackage();
        String newest = installed != null && new File(installed.getPath(), "index.html").isFile() ? installed.getVersionName() : null;
        File download = null;
        File[] zips = new File(UIPackageFileManager.getUIDir(context)).listFiles(
                f -> f.isFile() && f.getName().toLowerCase(Locale.ENGLISH).endsWith(".zip"));
        for (File zip : zips == null ? new File[0] : zips) {
            String version = versionName(zip);
            if (MiscUtils.numericVersionCompare(version, newest) > 0) {
                download = zip;
                newest = version;
            }
        }
        EmbededUIManager embeded = new EmbededUIManager();
        if (MiscUtils.numericVersionCompare(embeded.getUIVserion(), newest) > 0) {
            String zip = embeded.releaseEmbededUISync();
            Log.i(TAG, "prepare embedded ui: " + install(zip));
            FileUtils.deleteFile(zip);
        } else if (download != null && install(download.getPath())) {
            FileUtils.deleteFile(download.getPath());
        }
    }

    private static String versionName(File zip) {
        try (InputStream in = new FileInputStream(zip)) {
            JSONObject manifest = EmbededUIManager.readManifest(in);
            return manifest == null ? null : manifest.getString("versionName");
        } catch (IOException e) {
            return null;
        }
    }
}
