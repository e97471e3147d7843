package com.draronex.appcore.thirdservice;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

/**
 * The barcode / QR code scanning page. The decoding is done by a barcode scanner app through
 * the ZXing scan intent; the text read comes back to the caller under SCAN_RESULT.
 */
public class ScanCodeActivity extends Activity {
    private static final String TAG = "ScanCodeActivity";
    public static final String ACTION_SCAN = "com.google.zxing.client.android.SCAN";
    public static final String SCAN_RESULT = "SCAN_RESULT";
    private static final int REQUEST_SCAN = 1;

    /** False while a scan is open that the user has not left himself. */
    public static boolean USER_CALL_EXIT = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            // The scan started before this page was recreated is still running.
            return;
        }
        USER_CALL_EXIT = false;
        try {
            startActivityForResult(new Intent(ACTION_SCAN), REQUEST_SCAN);
        } catch (ActivityNotFoundException e) {
            Log.w(TAG, "no barcode scanner app", e);
            finishScan(RESULT_CANCELED, null);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != REQUEST_SCAN) {
            return;
        }
        String text = data == null ? null : data.getStringExtra(SCAN_RESULT);
        if (resultCode == RESULT_OK && text != null) {
            finishScan(RESULT_OK, new Intent().putExtra(SCAN_RESULT, text));
        } else {
            finishScan(RESULT_CANCELED, null);
        }
    }

    private void finishScan(int resultCode, Intent result) {
        USER_CALL_EXIT = true;
        setResult(resultCode, result);
        finish();
    }
}
