/*
 * Plain stand-in for the Java face of the native diagnostic engine (libraries the vendor ships
 * only as device binaries). It acts as one connected VCI box: the communication ports, the box
 * information and firmware version, and the shared-message buffer the diagnosis reads and writes.
 */
package com.ralmezo.platform;

import java.util.HashMap;

public class MyExport {

    public static ConnectState connectState;

    public static boolean initConnect(int comm, String name) {
        throw new UnsupportedOperationException();
    }

    public static void setComm(int comm) {
        throw new UnsupportedOperationException();
    }

    public static void closeComm(int comm) {
        throw new UnsupportedOperationException();
    }

    public static void clearConnectState() {
        throw new UnsupportedOperationException();
    }

    public static void ignoreDownloadVci(boolean ignore) {
        throw new UnsupportedOperationException();
    }

    public static HashMap<String, String> initBox() {
        throw new UnsupportedOperationException();
    }

    public static short shareGetVciVersion() {
        throw new UnsupportedOperationException();
    }

    public static boolean isSmartEnter() {
        throw new UnsupportedOperationException();
    }

    public static boolean shareOpenSmartEnter() {
        throw new UnsupportedOperationException();
    }

    public static boolean shareSmartEnterOnce() {
        throw new UnsupportedOperationException();
    }

    public static void shareCloseSmartEnter() {
        throw new UnsupportedOperationException();
    }

    public static void shareSwtichCommSpeed(int mode) {
        throw new UnsupportedOperationException();
    }

    public static MyExportEnvironment getEnvironment() {
        throw new UnsupportedOperationException();
    }

    public static byte[] saveToData() {
        throw new UnsupportedOperationException();
    }

    public static void restoreFromData(byte[] data) {
        throw new UnsupportedOperationException();
    }

    public static void shareResetPtr() {
        throw new UnsupportedOperationException();
    }

    public static void SaveDynamicCallHandle(byte[] handle) {
        throw new UnsupportedOperationException();
    }

    public static void DeleteDynamicCallHandle(byte[] handle) {
        throw new UnsupportedOperationException();
    }
}
