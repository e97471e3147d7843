package com.draronex.diagnostic.fwcom.wifi;

import android.net.wifi.ScanResult;

/**
 * One Wi-Fi network found by a scan, sent to the page as is.
 */
public class WifiInformation {
    private String ssid;
    private String bssid;
    /** Signal strength in dBm. */
    private int level;
    /** Authentication and encryption, as the scan reports it (e.g. "[WPA2-PSK-CCMP][ESS]"). */
    private String capabilities;

    public WifiInformation() {
    }

    public WifiInformation(ScanResult result) {
        this.ssid = result.SSID;
        this.bssid = result.BSSID;
        this.level = result.level;
        this.capabilities = result.capabilities;
    }

    public String getSsid() {
        return ssid;
    }

    public void setSsid(String ssid) {
        this.ssid = ssid;
    }

    public String getBssid() {
        return bssid;
    }

    public void setBssid(String bssid) {
        this.bssid = bssid;
    }

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public String getCapabilities() {
        return capabilities;
    }

    public void setCapabilities(String capabilities) {
        this.capabilities = capabilities;
    }
}
