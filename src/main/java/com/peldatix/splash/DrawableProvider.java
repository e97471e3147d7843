package com.peldatix.splash;

import android.graphics.drawable.Drawable;

/**
 * Gives the frames of a start animation by name.
 */
public abstract class DrawableProvider {
    public abstract Drawable getDrawable(String path);
}
