package com.draronex.diagnostic.fwcom;

import android.content.Context;
import android.content.pm.PackageManager;

public final class CameraHelper {

    private CameraHelper() {
    }

    /**
     * Whether the device has any camera; false before ContextHolder is set.
     */
    public static boolean hasCamera() {
        Context context = ContextHolder.getContext();
        return context != null
                && context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_ANY);
    }
}
