package com.draronex.diagnostic.fs.manager;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.draronex.diagnostic.fs.Utils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Directories the user keeps files in (one per repository name), under
 * "<external root>/Diagnosis/UserMaintain" (see fs.Utils for the root).
 */
public final class UserMaintainFileStorage {
    private static final String TAG = "UserMaintainStorage";

    private UserMaintainFileStorage() {
    }

    /**
     * The directories of the named repositories, created when missing, in the order asked. Names
     * that are empty or leave the storage (".." segments) are skipped, as are directories that
     * cannot be made. Debug runs log the result.
     */
    public static String[] getUserMaintainStorages(String[] repositories, Context context, boolean isDebug) {
        if (repositories == null || repositories.length == 0) {
            return new String[0];
        }
        File base = new File(Utils.makeDiagnosisDir(Utils.getExternalStorageRoot(context), "UserMaintain"));
        List<String> result = new ArrayList<>();
        for (String repository : repositories) {
            if (TextUtils.isEmpty(repository) || ("/" + repository.replace('\\', '/') + "/").contains("/../")) {
                continue;
            }
            File dir = new File(base, repository);
            if (dir.isDirectory() || dir.mkdirs()) {
                result.add(dir.getAbsolutePath());
            }
        }
        if (isDebug) {
            Log.d(TAG, "user maintain storages: " + result);
        }
        return result.toArray(new String[0]);
    }
}
