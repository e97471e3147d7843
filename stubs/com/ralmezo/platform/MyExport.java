/*
 * Plain stand-in for the Java face of the native diagnostic engine (libraries the vendor ships
 * only as device binaries). It acts as one connected VCI box: every named port connects (the VDI
 * socket, comm 4, only by the box's own serial VCI_SERIAL_NO), the box answers its information
 * and firmware version (the engine writes a newer firmware file of the app's bins folder into it
 * while initialising, unless told to ignore the download), and the
 * engine keeps the shared-message buffer
 * the diagnosis reads and writes. Plugged into a vehicle, the box measures 12.6 V, passes its
 * self-test items 1 to 4 and reads the VIN VEHICLE_VIN.
 */
package com.ralmezo.platform;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

public class MyExport {

    /** The box's serial number, type, model and versions as the engine reports them. */
    public static final String VCI_SERIAL_NO = "VCI0000000001";
    public static final int VCI_TYPE = 10;
    public static final short VCI_VERSION = 0x0105;
    /** The vehicle the box is plugged into: its VIN and battery voltage. */
    public static final String VEHICLE_VIN = "LSVAU033512345678";
    public static final float VEHICLE_VOLTAGE = 12.6f;

    public static ConnectState connectState;

    private static final Set<Integer> openComms = new HashSet<>();
    private static final Set<String> dynamicCallHandles = new HashSet<>();
    private static final MyExportEnvironment environment = new MyExportEnvironment();
    private static int currentComm = -1;
    private static int commSpeedMode;
    private static boolean ignoreDownloadVci;
    private static boolean smartEnterOpen;
    private static byte[] sharedBuffer;
    /** The firmware version the box runs (VCI_VERSION until the engine writes a newer one). */
    private static int firmwareVersion = VCI_VERSION;

    /**
     * Connects the port to the box; a port without a name, or the VDI socket (comm 4) opened by
     * another serial than the box's, finds no box.
     */
    public static synchronized boolean initConnect(int comm, String name) {
        if (name == null || name.isEmpty() || (comm == 4 && !VCI_SERIAL_NO.equals(name))) {
            connectState = new ConnectState();
            return false;
        }
        openComms.add(comm);
        return true;
    }

    public static synchronized void setComm(int comm) {
        currentComm = comm;
    }

    public static synchronized void closeComm(int comm) {
        openComms.remove(comm);
        if (currentComm == comm) {
            currentComm = -1;
        }
    }

    public static synchronized void clearConnectState() {
        connectState = null;
    }

    public static synchronized void ignoreDownloadVci(boolean ignore) {
        ignoreDownloadVci = ignore;
    }

    /** The box information, or null when the current port is not connected. */
    public static synchronized HashMap<String, String> initBox() {
        if (!openComms.contains(currentComm)) {
            connectState = new ConnectState();
            return null;
        }
        if (!ignoreDownloadVci) {
            // the engine writes a newer firmware of the app's bins folder into the box
            java.io.File bin = new java.io.File(com.draronex.diagnostic.fwcom.ContextHolder.getContext().getFilesDir(),
                    String.format(java.util.Locale.ENGLISH, "bins/vci%02x.bin", VCI_TYPE));
            int available = MyExportEnvironment.getVciFirmwareVersionForPath(bin.getName(), bin.getPath());
            if (available > firmwareVersion) {
                firmwareVersion = available;
            }
        }
        HashMap<String, String> map = new HashMap<>();
        map.put("VciSN", VCI_SERIAL_NO);
        map.put("VciType", String.valueOf(VCI_TYPE));
        map.put("VciModel", "1");
        map.put("BootVersion", "1");
        return map;
    }

    /** The vehicle voltage at the box (volts); 0 when the current port is not connected. */
    public static synchronized float shareGetVoltage() {
        return openComms.contains(currentComm) ? VEHICLE_VOLTAGE : 0f;
    }

    /**
     * Runs one self-test item of the box (1 communication, 2 supply voltage, 3 CAN lines, 4
     * K-line); true when it passes, false for an unknown item or no connected port.
     */
    public static synchronized boolean shareSelfTest(int item) {
        return openComms.contains(currentComm) && item >= 1 && item <= 4;
    }

    /** The VIN the vehicle reports through the box; null when the current port is not connected. */
    public static synchronized String shareReadVin() {
        return openComms.contains(currentComm) ? VEHICLE_VIN : null;
    }

    public static synchronized short shareGetVciVersion() {
        return (short) firmwareVersion;
    }

    public static synchronized boolean isSmartEnter() {
        return false;
    }

    public static synchronized boolean shareOpenSmartEnter() {
        smartEnterOpen = true;
        return true;
    }

    public static synchronized boolean shareSmartEnterOnce() {
        return true;
    }

    public static synchronized void shareCloseSmartEnter() {
        smartEnterOpen = false;
    }

    public static synchronized void shareSwtichCommSpeed(int mode) {
        commSpeedMode = mode;
    }

    public static MyExportEnvironment getEnvironment() {
        return environment;
    }

    /** A copy of the shared-message buffer, or null when it is empty. */
    public static synchronized byte[] saveToData() {
        return sharedBuffer == null ? null : sharedBuffer.clone();
    }

    public static synchronized void restoreFromData(byte[] data) {
        sharedBuffer = data == null ? null : data.clone();
    }

    /** Rewinds the engine's read pointer over the shared buffer; the stand-in reads whole copies. */
    public static synchronized void shareResetPtr() {
    }

    public static synchronized void SaveDynamicCallHandle(byte[] handle) {
        dynamicCallHandles.add(java.util.Arrays.toString(handle));
    }

    public static synchronized void DeleteDynamicCallHandle(byte[] handle) {
        dynamicCallHandles.remove(java.util.Arrays.toString(handle));
    }
}
