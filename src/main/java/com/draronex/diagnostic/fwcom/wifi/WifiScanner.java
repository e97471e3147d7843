/*
 * Reports the Wi-Fi state and the named networks found by scans, through one broadcast receiver
 * that startScan registers and stopScan removes. startScan may be called repeatedly: the receiver
 * is created once, and each call only asks for a new scan. Results are read fresh from the system
 * on every scan-results broadcast rather than taken from the intent.
 */
package com.draronex.diagnostic.fwcom.wifi;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.wifi.ScanResult;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Scans for Wi-Fi networks and reports the Wi-Fi state and the networks found.
 */
public class WifiScanner {

    public interface IWifiScannerNotification {
        void onWifiStateChanged(int state);

        void onWifiScanResult(List<WifiInformation> list);
    }

    private final Context context;
    private final android.net.wifi.WifiManager wifiManager;
    private IWifiScannerNotification notification;
    /**
     * Non-null exactly while broadcasts are being received; it doubles as the flag for whether
     * startScan has registered.
     */
    private BroadcastReceiver receiver;

    public WifiScanner(Context context) {
        this.context = context;
        this.wifiManager = (android.net.wifi.WifiManager) context.getSystemService(Context.WIFI_SERVICE);
    }

    public void setNotification(IWifiScannerNotification notification) {
        this.notification = notification;
    }

    /**
     * Listens for Wi-Fi state changes (the state goes to onWifiStateChanged, and a scan starts
     * when Wi-Fi comes on) and for scan results (the named networks go to onWifiScanResult), then
     * starts a scan.
     */
    public synchronized void startScan() {
        if (receiver == null) {
            receiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context c, Intent intent) {
                    // Read on each broadcast, so a notification set after startScan still receives
                    // later events; a null one just skips the calls.
                    IWifiScannerNotification n = notification;
                    if (android.net.wifi.WifiManager.WIFI_STATE_CHANGED_ACTION.equals(intent.getAction())) {
                        // The state is one of the platform's WIFI_STATE_* values, or
                        // WIFI_STATE_UNKNOWN when the extra is missing.
                        int state = intent.getIntExtra(android.net.wifi.WifiManager.EXTRA_WIFI_STATE,
                                android.net.wifi.WifiManager.WIFI_STATE_UNKNOWN);
                        if (n != null) {
                            n.onWifiStateChanged(state);
                        }
                        // Turning Wi-Fi on starts a scan automatically, so a list arrives without
                        // another startScan call.
                        if (state == android.net.wifi.WifiManager.WIFI_STATE_ENABLED) {
                            wifiManager.startScan();
                        }
                    } else if (n != null) {
                        // Only the two actions in the filter are registered, so this branch is the
                        // scan-results broadcast.
                        n.onWifiScanResult(getScanResults());
                    }
                }
            };
            IntentFilter filter = new IntentFilter(android.net.wifi.WifiManager.SCAN_RESULTS_AVAILABLE_ACTION);
            filter.addAction(android.net.wifi.WifiManager.WIFI_STATE_CHANGED_ACTION);
            context.registerReceiver(receiver, filter);
        }
        wifiManager.startScan();
    }

    public synchronized void stopScan() {
        // Only stops delivery; a scan already requested is not cancelled, and its results are
        // simply no longer reported.
        if (receiver != null) {
            context.unregisterReceiver(receiver);
            receiver = null;
        }
    }

    /**
     * Always returns a list, which is empty when the system has no results.
     */
    private List<WifiInformation> getScanResults() {
        List<WifiInformation> list = new ArrayList<>();
        List<ScanResult> results = wifiManager.getScanResults();
        if (results != null) {
            for (ScanResult result : results) {
                // Hidden networks have no name to show or connect to.
                if (!TextUtils.isEmpty(result.SSID)) {
                    list.add(new WifiInformation(result));
                }
            }
        }
        return list;
    }
}
