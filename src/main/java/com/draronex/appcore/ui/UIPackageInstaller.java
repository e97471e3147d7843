package com.draronex.appcore.ui;

import android.content.Context;
import android.util.Log;

import com.alibaba.fastjson.JSONObject;
import com.draronex.diagnostic.fs.UIPackageFileManager;
import com.draronex.diagnostic.fwcom.io.FileUtils;
import com.draronex.settings.ApplicationSettings;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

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
            unzip(zip, temp);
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

    private static void unzip(File zip, File dir) throws IOException {
        String root = dir.getCanonicalPath() + File.separator;
        try (ZipInputStream in = new ZipInputStream(new FileInputStream(zip))) {
            ZipEntry entry;
            byte[] buffer = new byte[8192];
            while ((entry = in.getNextEntry()) != null) {
                File file = new File(dir, entry.getName());
                if (!file.getCanonicalPath().startsWith(root)) {
                    throw new IOException("entry outside the package: " + entry.getName());
                }
                if (entry.isDirectory()) {
                    file.mkdirs();
                    continue;
                }
                file.getParentFile().mkdirs();
                try (OutputStream out = new FileOutputStream(file)) {
                    int read;
                    while ((read = in.read(buffer)) != -1) {
                        out.write(buffer, 0, read);
                    }
                }
            }
        }
    }

    public void prepareUIPackage() {
        throw new UnsupportedOperationException();
    }
}
