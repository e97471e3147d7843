package com.draronex.diagnostic.fwcom.wifi;

/**
 * One Wi-Fi network found by a scan, sent to the page as is.
 */
public class WifiInformation {
}
