package com.draronex.diagnostic.fs;

import android.content.Context;
import android.text.TextUtils;

import java.io.File;

/**
 * Temporary copies of PDF files, kept where a PDF viewer app can read them.
 */
public final class PdfFileManager {
    private static final String PDF_TEMP_DIR = "PdfTemp";

    private PdfFileManager() {
    }

    private static File getPdfTempDir(Context context) {
        File dir = context.getExternalFilesDir(PDF_TEMP_DIR);
        if (dir == null) {
            dir = new File(context.getCacheDir(), PDF_TEMP_DIR);
        }
        return dir;
    }

    /**
     * The path for a temporary copy of the named file (its directory created); null for an
     * empty name or when the directory cannot be made.
     */
    public static String newPdfTempFileFullPath(Context context, String fileName) {
        if (TextUtils.isEmpty(fileName)) {
            return null;
        }
        File dir = getPdfTempDir(context);
        if (!dir.isDirectory() && !dir.mkdirs()) {
            return null;
        }
        return new File(dir, new File(fileName).getName()).getAbsolutePath();
    }

    /**
     * Deletes the temporary copies.
     */
    public static void clearPdfDir(Context context) {
        File[] files = getPdfTempDir(context).listFiles();
        if (files == null) {
            return;
        }
        for (File file : files) {
            if (file.isFile()) {
                file.delete();
            }
        }
    }
}
