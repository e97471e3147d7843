/*
 * Opens a file at the given path as a raw stream. It returns null for an empty path, a file that
 * does not exist, or one that cannot be opened; the caller owns and must close any returned
 * stream.
 */
package com.peldatix.splash;

import android.text.TextUtils;

import com.draronex.diagnostic.fwcom.io.FileUtils;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;

@Deprecated
public class FileInputStreamProvider extends InputStreamProvider {

    @Override
    public InputStream getInputStream(String path) {
        if (TextUtils.isEmpty(path)) {
            return null;
        }

        FileInputStream fileInputStream = null;
        if (FileUtils.fileExists(path)) {
            try {
                fileInputStream = new FileInputStream(path);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
        }

        return fileInputStream;
    }
}
