/*
 * Decodes a drawable from an asset under the start-anim folder, and try-with-resources closes the
 * asset stream.
 */
package com.peldatix.splash;

import android.content.Context;
import android.graphics.drawable.Drawable;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.SoftReference;

public class ResourceOpenDrawableProvider extends DrawableProvider {
    public static final String PATH_ANIM = "start-anim";
    private Context context;

    public ResourceOpenDrawableProvider(Context context) {
        this.context = context;
    }

    @Override
    public Drawable getDrawable(String filename) {
        // The filename is joined to PATH_ANIM, so frame_01.png opens start-anim/frame_01.png;
        // File.separator is '/' on Android.
        try (InputStream file = context.getResources().getAssets().open(
                PATH_ANIM + File.separator + filename)) {
            Drawable backgroundDrawable = Drawable.createFromStream(file, "bg");
            SoftReference<Drawable> softDrawable = new SoftReference<Drawable>(
                    backgroundDrawable);
            return softDrawable.get();
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }
}
