package com.draronex.diagnostic.fwcom.wifi;

import java.util.List;

/**
 * Scans for Wi-Fi networks and reports the Wi-Fi state and the networks found.
 */
public class WifiScanner {

    public interface IWifiScannerNotification {
        void onWifiStateChanged(int state);

        void onWifiScanResult(List<WifiInformation> list);
    }

    private IWifiScannerNotification notification;

    public void setNotification(IWifiScannerNotification notification) {
        this.notification = notification;
    }

    public void startScan() {
        throw new UnsupportedOperationException();
    }

    public void stopScan() {
        throw new UnsupportedOperationException();
    }
}
