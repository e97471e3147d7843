package com.draronex.diagnostic.fwcom.wifi;

import android.content.Context;

/**
 * Wi-Fi on and off, the scanner, and connecting to a network.
 */
public class WifiManager {

    public enum WifiConnectState {
        CONNECTED,
        CONNECTFAIL,
        PASSERROR
    }

    public interface IWifiConnectState {
        void Callback(WifiConnectState state);
    }

    private final Context context;
    private IWifiConnectState onConnectState;

    public WifiManager(Context context) {
        this.context = context;
    }

    public void setOnConnectState(IWifiConnectState onConnectState) {
        this.onConnectState = onConnectState;
    }

    public WifiScanner getScanner() {
        throw new UnsupportedOperationException();
    }

    public boolean isWifiEnabled() {
        throw new UnsupportedOperationException();
    }

    public void enableWifi(boolean enabled) {
        throw new UnsupportedOperationException();
    }

    public void WifiConnect(String ssid, String password) {
        throw new UnsupportedOperationException();
    }
}
