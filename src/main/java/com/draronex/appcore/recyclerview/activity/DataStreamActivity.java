package com.draronex.appcore.recyclerview.activity;

import android.app.Activity;

/**
 * The native screen that shows the live data stream of a diagnosis.
 */
public class DataStreamActivity extends Activity {

    /** The CSV file a preview from this screen opened; empty when there is none. */
    public static String CSV_PREVIEW_FILE_PATH;

    public static void start() {
        throw new UnsupportedOperationException();
    }
}
