/*
 * Opens an asset by path through the given AssetManager. It returns null for an empty path or when
 * opening fails, so callers must check the result and close any stream they receive.
 */
package com.peldatix.splash;

import android.content.res.AssetManager;
import android.text.TextUtils;

import java.io.IOException;
import java.io.InputStream;

@Deprecated
public class AssertInputStreamProvider extends InputStreamProvider {
    private AssetManager asserts;

    public AssertInputStreamProvider(AssetManager assetManager) {
        this.asserts = assetManager;
    }

    @Override
    public InputStream getInputStream(String path) {
        if (TextUtils.isEmpty(path)) {
            return null;
        }

        InputStream inputStream = null;
        try {
            inputStream = asserts.open(path);
        } catch (IOException e) {
            e.printStackTrace();
        }

        return inputStream;
    }
}
