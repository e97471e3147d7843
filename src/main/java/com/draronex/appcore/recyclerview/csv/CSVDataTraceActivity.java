package com.draronex.appcore.recyclerview.csv;

import android.app.Activity;

/**
 * The native screen that traces a recorded data-stream CSV file (intent extra "csvFilePath").
 */
public class CSVDataTraceActivity extends Activity {

    private String csvFilePath;
    private boolean previewEnter;

    public static void start(String csvFilePath, boolean previewEnter) {
        throw new UnsupportedOperationException();
    }

    public String getCsvFilePath() {
        return csvFilePath;
    }

    public boolean isPreviewEnter() {
        return previewEnter;
    }
}
