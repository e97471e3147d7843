package com.draronex.appcore.ui;

import android.content.Context;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.draronex.diagnostic.fs.UIPackageFileManager;
import com.draronex.diagnostic.fwcom.ContextHolder;
import com.draronex.diagnostic.fwcom.io.FileUtils;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/** The UI package embedded in the app's assets: its version and its release to a directory. */
public class EmbededUIManager {
    private static final String TAG = "EmbededUIManager";
    /** The embedded UI package: a zip holding index.html and manifest.json. */
    public static final String EMBEDED_UI_ASSET = "ui/ui.zip";

    /**
     * The versionName of the embedded package's manifest, or "" when there is none.
     */
    public String getUIVserion() {
        JSONObject manifest = readManifest(ContextHolder.getContext());
        String versionName = manifest == null ? null : manifest.getString("versionName");
        return versionName == null ? "" : versionName;
    }

    /**
     * Copies the embedded package out of the assets into the cache directory and returns the
     * path of the copy (what UIPackageInstaller.install takes), or null when it cannot.
     */
    public String releaseEmbededUISync() {
        Context context = ContextHolder.getContext();
        return FileUtils.copyAssetsFile(context.getAssets(), EMBEDED_UI_ASSET,
                context.getCacheDir().getPath(), "embeded-ui.zip");
    }

    static JSONObject readManifest(Context context) {
        try (InputStream in = context.getAssets().open(EMBEDED_UI_ASSET)) {
            return readManifest(in);
        } catch (IOException e) {
            Log.w(TAG, "no embedded ui: " + e.getMessage());
            return null;
        }
    }

    /** The manifest.json entry of a UI package zip, or null. */
    static JSONObject readManifest(InputStream zip) throws IOException {
        ZipInputStream in = new ZipInputStream(zip);
        ZipEntry entry;
        while ((entry = in.getNextEntry()) != null) {
            if (UIPackageFileManager.UI_MANIFEST_NAME.equals(entry.getName())) {
                byte[] manifest = FileUtils.readAllBytes(in);
                try {
                    return JSON.parseObject(new String(manifest, StandardCharsets.UTF_8));
                } catch (RuntimeException e) {
                    return null;
                }
            }
        }
        return null;
    }
}
