/*
 * Looks up a drawable resource of this app by name and loads it.
 */
package com.peldatix.splash;

import android.content.Context;
import android.graphics.drawable.Drawable;

import com.draronex.diagnostic.fwcom.AppUtils;

public class ResourceDrawableProvider extends DrawableProvider {

    private Context context;
    private String packageName;

    public ResourceDrawableProvider(Context context) {
        this.context = context;
        this.packageName = AppUtils.getPackageName(context);
    }

    @Override
    public Drawable getDrawable(String filename) {
        Drawable drawable;

        try {
            // An unknown name yields id 0, and getDrawable then throws Resources.NotFoundException
            // to the caller.
            int resId = context.getResources().getIdentifier(filename, "drawable", packageName);
            drawable = context.getResources().getDrawable(resId);
            return drawable;
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
        }

        System.gc();
        return null;
    }
}
