/*
 * Decodes a drawable from a file on disk. An empty path or a missing file gives null, and the file
 * stream is closed in the finally block whether or not decoding succeeds.
 */
package com.peldatix.splash;

import android.graphics.drawable.Drawable;
import android.text.TextUtils;

import com.draronex.diagnostic.fwcom.io.FileUtils;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.SoftReference;

public class FileDrawableProvider extends DrawableProvider {
    @Override
    public Drawable getDrawable(String framePath) {
        if (TextUtils.isEmpty(framePath)) {
            return null;
        }

        Drawable nextDrawable = null;
        // The existence check turns a missing file into null without going through the
        // FileNotFoundException path.
        if (FileUtils.fileExists(framePath)) {
            InputStream inputStream = null;
            try {
                inputStream = new FileInputStream(framePath);
                // The name passed to createFromStream only labels the source; the result can still
                // be null when the file cannot be decoded.
                Drawable drawable = Drawable.createFromStream(inputStream, "bg");
                SoftReference<Drawable> softDrawable = new SoftReference<Drawable>(drawable);
                nextDrawable = softDrawable.get();
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } finally {
                try {
                    if (inputStream != null) {
                        inputStream.close();
                        inputStream = null;
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        return nextDrawable;
    }
}
