package com.draronex.diagnostic.fwcom.print.image;

import android.graphics.Bitmap;

public class ScreenshotUtils {

    /**
     * Saves the bitmap as the file dirPath/fileName.
     */
    public static void saveBitmapForPdf(Bitmap bitmap, String dirPath, String fileName) {
        throw new UnsupportedOperationException();
    }
}
