package com.draronex.diagnostic.dpack.v1;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.draronex.diagnostic.fwcom.MiscUtils;
import com.draronex.diagnostic.fwcom.io.FileUtils;
import com.draronex.diagnostic.fwcom.servicedriver.dpack.DiagnosticPackageInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Reads the layout of a package of schema V1. A package lies under the package root as
 * "GROUP/AREA/ID/VERSION/" (e.g. "Vehicles/Asia/DEMO/V1.00/"), and its version folder holds
 * package.json: {"applicationId", "versionName", "entryAssembly", "iconPath" (both relative to
 * the version folder), "keywords": [..], "texts": {culture: display name}}. Function PDFs lie in
 * folders named by the reversed culture ("US-en").
 */
public class DiagnosticPackageParserV1 {
    public static final String SCHEMA = "SchemaV1";
    public static final String MANIFEST_NAME = "package.json";
    /** Folders from the package root down to a package's folder. */
    public static final int PACKAGE_DEPTH = 3;
    private static final String DEFAULT_CULTURE = "en-US";

    /**
     * The version folder (with a manifest) of the newest version of this package under the
     * package root, or null when it is not there.
     */
    public static File findVersionDir(File packageRoot, String packageId) {
        File newest = null;
        for (File packageDir : packageDirs(packageRoot, PACKAGE_DEPTH)) {
            File[] versions = packageDir.getName().equals(packageId) ? packageDir.listFiles() : null;
            for (File version : versions == null ? new File[0] : versions) {
                if (new File(version, MANIFEST_NAME).isFile()
                        && (newest == null || MiscUtils.numericVersionCompare(version.getName(), newest.getName()) > 0)) {
                    newest = version;
                }
            }
        }
        return newest;
    }

    private static List<File> packageDirs(File dir, int depth) {
        List<File> dirs = new ArrayList<>();
        File[] children = dir.listFiles(File::isDirectory);
        for (File child : children == null ? new File[0] : children) {
            if (depth == 1) {
                dirs.add(child);
            } else {
                dirs.addAll(packageDirs(child, depth - 1));
            }
        }
        return dirs;
    }

    /**
     * The package of this version folder as installed, for this culture (its display name falls
     * back to en-US, then to any, then to the id), or null when its manifest cannot be read.
     */
    public static DiagnosticPackageInfo parse(File versionDir, String culture, String prodMacro) {
        JSONObject manifest;
        try {
            manifest = JSON.parseObject(FileUtils.readAllText(new File(versionDir, MANIFEST_NAME), "UTF-8"));
        } catch (RuntimeException e) {
            return null;
        }
        if (manifest == null || TextUtils.isEmpty(manifest.getString("applicationId"))) {
            return null;
        }
        File installDir = versionDir.getParentFile();
        DiagnosticPackageInfo info = new DiagnosticPackageInfo();
        info.setApplicationId(manifest.getString("applicationId"));
        info.setVersionName(manifest.getString("versionName") == null ? versionDir.getName() : manifest.getString("versionName"));
        info.setSchema(SCHEMA);
        info.setSelectedCulture(culture);
        info.setText(text(manifest.getJSONObject("texts"), culture, info.getApplicationId()));
        info.setInstallPath(installDir.getAbsolutePath());
        if (!TextUtils.isEmpty(manifest.getString("entryAssembly"))) {
            info.setEntryAssembly(new File(versionDir, manifest.getString("entryAssembly")).getAbsolutePath());
        }
        if (!TextUtils.isEmpty(manifest.getString("iconPath"))) {
            info.setIconPath(new File(versionDir, manifest.getString("iconPath")).getAbsolutePath());
        }
        if (manifest.getJSONArray("keywords") != null) {
            info.setKeywords(manifest.getJSONArray("keywords").toArray(new String[0]));
        }
        File pdf = findOutFunctionPdfFile(installDir, MiscUtils.reverseCulture(culture), prodMacro);
        info.setFuncPdfPath(pdf == null ? null : pdf.getAbsolutePath());
        return info;
    }

    private static String text(JSONObject texts, String culture, String fallback) {
        if (texts == null || texts.isEmpty()) {
            return fallback;
        }
        String english = null;
        for (Map.Entry<String, Object> entry : texts.entrySet()) {
            if (entry.getKey().equalsIgnoreCase(culture)) {
                return String.valueOf(entry.getValue());
            }
            if (entry.getKey().equalsIgnoreCase(DEFAULT_CULTURE)) {
                english = String.valueOf(entry.getValue());
            }
        }
        return english != null ? english : String.valueOf(texts.values().iterator().next());
    }

    /**
     * The function PDF of a package for this culture and product, or null: a PDF in a folder of
     * the package named by the culture, the one naming the product macro first.
     */
    public static File findOutFunctionPdfFile(File installDir, String culture, String prodMacro) {
        if (installDir == null || TextUtils.isEmpty(culture)) {
            return null;
        }
        File found = null;
        File[] children = installDir.listFiles();
        for (File child : children == null ? new File[0] : children) {
            File pdf = null;
            if (child.isDirectory()) {
                pdf = child.getName().equalsIgnoreCase(culture) ? pdfIn(child, prodMacro)
                        : findOutFunctionPdfFile(child, culture, prodMacro);
            }
            if (pdf != null && (found == null || namesProduct(pdf, prodMacro))) {
                found = pdf;
            }
        }
        return found;
    }

    private static File pdfIn(File dir, String prodMacro) {
        File[] pdfs = dir.listFiles(f -> f.isFile() && f.getName().toLowerCase(Locale.ENGLISH).endsWith(".pdf"));
        if (pdfs == null || pdfs.length == 0) {
            return null;
        }
        for (File pdf : pdfs) {
            if (namesProduct(pdf, prodMacro)) {
                return pdf;
            }
        }
        return pdfs[0];
    }

    private static boolean namesProduct(File pdf, String prodMacro) {
        return !TextUtils.isEmpty(prodMacro) && pdf.getName().toLowerCase(Locale.ENGLISH).contains(prodMacro.toLowerCase(Locale.ENGLISH));
    }
}
