package com.draronex.settings;

import android.text.TextUtils;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.draronex.diagnostic.fwcom.ContextHolder;

import java.io.File;

/**
 * Keeps the ADAS profile (the activation the cloud confirmed) in a file beside the profile file.
 */
public final class AdasProfileStorage {
    static final String FILE_NAME = "AdasProfile.json";

    private AdasProfileStorage() {
    }

    private static File file() {
        return ApplicationProfileStorage.settingsFile(ContextHolder.getContext(), FILE_NAME);
    }

    /** The stored profile, or null when none was saved. */
    public static synchronized AdasProfile loadAdasProfile() {
        String json = ApplicationProfileStorage.readText(file());
        return TextUtils.isEmpty(json) ? null : JSON.parseObject(json, AdasProfile.class);
    }

    public static synchronized void saveAdasProfile(AdasProfile profile) {
        if (profile != null && !ApplicationProfileStorage.writeText(file(), JSON.toJSONString(profile))) {
            Log.w("AdasProfileStorage", "ADAS profile not saved");
        }
    }
}
