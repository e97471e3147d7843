package com.draronex.diagnostic.fwcom.log;

import android.content.Context;
import android.os.Build;

import com.draronex.diagnostic.fwcom.ContextHolder;
import com.draronex.diagnostic.fwcom.DeviceCompat;

/**
 * Facts about the device and product that decide small differences in behaviour.
 */
public final class DeviceUtil {
    private static final String ECUFLASH_PACKAGE = "com.peldatix.ECUFLASH";

    private DeviceUtil() {
    }

    public static boolean isAndroid10() {
        return Build.VERSION.SDK_INT == Build.VERSION_CODES.Q;
    }

    public static boolean isAndroidBelow6() {
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.M;
    }

    /**
     * The ECUFLASH product is its own application package.
     */
    public static boolean isECUFLASH() {
        Context context = ContextHolder.getContext();
        return context != null && ECUFLASH_PACKAGE.equals(context.getPackageName());
    }

    /**
     * A generic phone (DeviceType Wild) rather than one of the product's own tablets.
     */
    public static boolean isMobilePhoneProducts() {
        Context context = ContextHolder.getContext();
        return context != null && DeviceCompat.getDeviceType(context) == DeviceCompat.DeviceType.Wild;
    }

    public static boolean isTDS900() {
        return isModel("TDS900");
    }

    public static boolean isD9HD() {
        return isModel("D9HD");
    }

    public static boolean isKT800DLITE() {
        return isModel("KT800DLITE");
    }

    public static boolean isH6DPhone() {
        return isModel("H6D");
    }

    private static boolean isModel(String model) {
        Context context = ContextHolder.getContext();
        return context != null && model.equalsIgnoreCase(DeviceCompat.getModel(context));
    }
}
