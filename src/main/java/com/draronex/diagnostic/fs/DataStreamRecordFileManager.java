package com.draronex.diagnostic.fs;

import android.content.Context;

public final class DataStreamRecordFileManager {
    private static final String DATA_STREAM_EXPORT_DIR = "DataStreamExport";
    private static final String DATA_STREAM_RECORD_DIR = "DataStreamRecord";

    private DataStreamRecordFileManager() {
    }

    /**
     * "<external root>/Diagnosis/DataStreamExport", created when missing (see Utils for the
     * root).
     */
    public static String getExternalStorageDataStreamExportDir(Context context) {
        return Utils.makeDiagnosisDir(Utils.getExternalStorageRoot(context), DATA_STREAM_EXPORT_DIR);
    }

    /**
     * "<external root>/Diagnosis/DataStreamRecord" (the recordings DataStreamPlayer plays),
     * created when missing.
     */
    public static String getExternalStorageDataStreamRecordDir(Context context) {
        return Utils.makeDiagnosisDir(Utils.getExternalStorageRoot(context), DATA_STREAM_RECORD_DIR);
    }
}
