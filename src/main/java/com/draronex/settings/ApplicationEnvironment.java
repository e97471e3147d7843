package com.draronex.settings;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.draronex.diagnostic.fwcom.AppUtils;
import com.draronex.diagnostic.fwcom.DeviceCompat;

/**
 * What the app runs with: its settings, the network state, the debug flag and the user.
 */
public class ApplicationEnvironment {
    private volatile Context context;
    private final ApplicationSettings settings;
    private volatile boolean debug;
    private volatile boolean dpackServiceAvailable;

    ApplicationEnvironment(Context context, ApplicationSettings settings) {
        this.context = context;
        this.settings = settings;
    }

    void setContext(Context context) {
        this.context = context;
    }

    public ApplicationSettings getSettings() {
        return settings;
    }

    /**
     * Asks the connectivity service whether the active network is connected.
     */
    public boolean isNetworkAvailable() {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (manager == null) {
            return false;
        }
        NetworkInfo info = manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public boolean isDebug() {
        return debug;
    }

    public void setDebug(boolean debug) {
        this.debug = debug;
    }

    /**
     * Whether the diagnostic package service (the kernel's package manager) is up; the kernel
     * sets it when it starts and clears it when it stops.
     */
    public boolean isDpackServiceAvailable() {
        return dpackServiceAvailable;
    }

    public void setDpackServiceAvailable(boolean dpackServiceAvailable) {
        this.dpackServiceAvailable = dpackServiceAvailable;
    }

    public String getAppVersion() {
        return AppUtils.getVerName(context);
    }

    /**
     * The installed UI's version, or "" when no UI is installed.
     */
    public String getUiVersionName() {
        UIPackage uiPackage = settings.getUIPackage();
        return uiPackage == null ? "" : uiPackage.getVersionName();
    }

    public int getNetportType() {
        return DeviceCompat.getNetportType(context);
    }

    /**
     * The user of this device: the user profile of the settings.
     */
    public UserProfile getUser() {
        return settings.getUserProfile();
    }
}
