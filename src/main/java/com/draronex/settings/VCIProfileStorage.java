package com.draronex.settings;

import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.draronex.diagnostic.fwcom.ContextHolder;

import java.io.File;

/**
 * Keeps the VCI profile in a file beside the profile file; the file's text is cached so that an
 * unchanged profile is not written again.
 */
public final class VCIProfileStorage {
    static final String FILE_NAME = "VCIProfile.json";

    /** The file's text as last read or written; null until then. */
    private static String cache;

    private VCIProfileStorage() {
    }

    public static synchronized void saveVCIProfile(VCIProfile profile) {
        if (profile == null) {
            return;
        }
        File file = ApplicationProfileStorage.settingsFile(ContextHolder.getContext(), FILE_NAME);
        if (cache == null) {
            cache = ApplicationProfileStorage.readText(file);
        }
        String json = JSON.toJSONString(profile);
        if (json.equals(cache)) {
            return;
        }
        if (ApplicationProfileStorage.writeText(file, json)) {
            cache = json;
        } else {
            Log.w("VCIProfileStorage", "VCI profile not saved");
        }
    }

    public static synchronized void clearProfileCache() {
        cache = null;
    }
}
