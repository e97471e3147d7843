package com.draronex.diagnostic.dpack.cache;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.draronex.diagnostic.fwcom.io.FileUtils;
import com.draronex.diagnostic.fwcom.servicedriver.dpack.DiagnosticPackageInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Cache of the installed packages read from a JSON storage file.
 */
public class FilePackageCache {
    private final String storageFileFullPath;
    private List<DiagnosticPackageInfo> database;

    public FilePackageCache(String storageFileFullPath) {
        this.storageFileFullPath = storageFileFullPath;
    }

    /**
     * Loads the storage file: a JSON array of packages. A missing or unreadable file loads an empty
     * cache and answers false.
     */
    public boolean init() {
        database = new ArrayList<>();
        String json = FileUtils.readAllText(new File(storageFileFullPath), "UTF-8");
        if (TextUtils.isEmpty(json)) {
            return false;
        }
        try {
            List<DiagnosticPackageInfo> packages = JSON.parseArray(json, DiagnosticPackageInfo.class);
            if (packages != null) {
                database.addAll(packages);
            }
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    public List<DiagnosticPackageInfo> getDatabase() {
        return database;
    }

}
