package com.peldatix;

import android.content.Context;
import android.text.TextUtils;

import com.draronex.diagnostic.fs.PositionCacheFileManager;
import com.draronex.diagnostic.fwcom.io.FileUtils;

import java.io.File;

public class PositionReporter {

    private Context context;
    private String cacheFile;

    static PositionReporter instance;

    /**
     * Each call replaces the stored context with the one passed in. The cache file path stays the
     * one resolved from the first context.
     */
    public synchronized static PositionReporter getInstance(Context context) {
        if (instance == null) {
            instance = new PositionReporter(context);
        } else {
            instance.setContext(context);
        }
        return instance;
    }

    private PositionReporter(Context context) {
        setContext(context);
        this.cacheFile = PositionCacheFileManager.getLocationCacheFile(this.context);
    }

    private void setContext(Context context) {
        this.context = context;
    }

    /**
     * Overwrites the cache file so that only the latest address is kept. Empty or null addresses
     * leave the file unchanged.
     */
    public void report(String address) {
        if (TextUtils.isEmpty(address)) {
            return ;
        }

        FileUtils.writeFile(this.cacheFile, address, false, "UTF-8");
    }

    /**
     * The last address reported (the JSON of a position), or null when none is cached.
     */
    public String getLastPositionData() {
        File file = new File(this.cacheFile);
        String text = file.isFile() ? FileUtils.readAllText(file, "UTF-8") : null;
        return TextUtils.isEmpty(text) ? null : text;
    }

}
