package com.draronex.diagnostic.fs;

import android.content.Context;

/**
 * The directory of user data shared with the diagnostic packages (ECU data backups and the
 * like).
 */
public final class UserSharedFileManager {
    private static final String USER_DATA_DIR = "UserData";

    private UserSharedFileManager() {
    }

    /**
     * "<external root>/Diagnosis/UserData", created when missing (see Utils for the root).
     */
    public static String makeSureUserDataDir(Context context) {
        return Utils.makeDiagnosisDir(Utils.getExternalStorageRoot(context), USER_DATA_DIR);
    }
}
