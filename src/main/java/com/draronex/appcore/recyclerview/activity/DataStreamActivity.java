package com.draronex.appcore.recyclerview.activity;

import android.app.Activity;
import android.content.Intent;

import com.draronex.diagnostic.fwcom.ContextHolder;

/**
 * The native screen that shows the live data stream of a diagnosis.
 */
public class DataStreamActivity extends Activity {

    /** The CSV file a preview from this screen opened; empty when there is none. */
    public static String CSV_PREVIEW_FILE_PATH;

    /** Brings the screen (back) to the front. */
    public static void start() {
        ContextHolder.getContext().startActivity(new Intent(ContextHolder.getContext(), DataStreamActivity.class)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT));
    }
}
