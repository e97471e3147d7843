package com.draronex.diagnostic.fs;

import android.content.Context;

public final class DiagnosticReportFileManager {
    private static final String REPORT_DIR = "Reports";

    private DiagnosticReportFileManager() {
    }

    /**
     * "<external root>/Diagnosis/Reports", created when missing (see Utils for the root).
     */
    public static String getExternalStorageReportDir(Context context) {
        return Utils.makeDiagnosisDir(Utils.getExternalStorageRoot(context), REPORT_DIR);
    }
}
