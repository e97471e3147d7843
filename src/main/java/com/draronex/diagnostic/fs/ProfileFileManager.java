package com.draronex.diagnostic.fs;

import android.content.Context;

import java.io.File;

/**
 * Names the file that holds the persisted application profile (JSON).
 */
public final class ProfileFileManager {
    private static final String PROFILE_DIR = "Profile";
    private static final String PROFILE_FILE_NAME = "ApplicationProfile.json";

    private ProfileFileManager() {
    }

    /**
     * "<files dir>/Diagnosis/Profile/ApplicationProfile.json"; the directory is created, the file
     * is not.
     */
    public static String getProfileFile(Context context) {
        return Utils.makeDiagnosisDir(context.getFilesDir().getAbsolutePath(), PROFILE_DIR)
                + File.separator + PROFILE_FILE_NAME;
    }
}
