package com.draronex.appcore.thirdservice;

import android.app.Activity;

/** The barcode / QR code scanning page. */
public class ScanCodeActivity extends Activity {

    /** False while a scan is open that the user has not left himself. */
    public static boolean USER_CALL_EXIT = true;
}
