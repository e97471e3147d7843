package com.draronex.appcore.bpic;

import android.text.TextUtils;

import com.draronex.diagnostic.fs.DiagnosticPackageFileManager;
import com.draronex.diagnostic.fwcom.ContextHolder;

import java.io.File;

/**
 * The BPIC pictures: the menu icons and the pictures the diagnosis links to, installed with the
 * diagnostic packages in the BPIC folder of the package root (icons at its top, an
 * application's pictures in a folder named by the application id).
 */
public class BpicManager {

    private static File bpicDir() {
        return new File(DiagnosticPackageFileManager.getInstalledPackageRoot(ContextHolder.getContext()), "BPIC");
    }

    /** Whether the menu icon of this name is installed. */
    public boolean isBPIC(String iconName) {
        return !TextUtils.isEmpty(iconName) && new File(bpicDir(), iconName).isFile();
    }

    /** The file URL of the application's picture, or null when it is not installed. */
    public String appendBPICUrl(String appId, String valueId) {
        if (TextUtils.isEmpty(appId) || TextUtils.isEmpty(valueId)) {
            return null;
        }
        File picture = new File(new File(bpicDir(), appId), valueId);
        return picture.isFile() ? "file://" + picture.getAbsolutePath() : null;
    }
}
