/*
 * Singleton BLE client over the Android Bluetooth stack. Connection queries ask the system
 * BluetoothManager for GATT-connected devices. scan and stopLeScan share the leCallback/callback
 * pair and a main-thread timeout: scan stops any earlier scan, starts a new one and arms the
 * timeout. stopLeScan is reached by the timeout, a scan failure or a caller; it stops the scanner,
 * clears the pair and tells the ended callback onSuccess. Both methods are synchronized on the
 * instance.
 */
package com.draronex.diagnostic.fwcom.bt.ble;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanResult;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.draronex.diagnostic.fwcom.ContextHolder;

import java.util.List;

/**
 * The app's one BLE client: scans for devices and holds the connected one (the device linked over
 * GATT, whoever opened the link).
 */
public class BlueClient {
    private static final String TAG = "BlueClient";
    private static final BlueClient INSTANCE = new BlueClient();

    /**
     * The timeout is posted on the main looper, so a scan ended by timeout stops on the main
     * thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Set while a scan runs; stopLeScan uses it both to stop the scanner and as the running flag.
     */
    private android.bluetooth.le.ScanCallback leCallback;
    private ScanCallback callback;
    private final Runnable timeout = new Runnable() {
        @Override
        public void run() {
            stopLeScan();
        }
    };

    private BlueClient() {
    }

    public static BlueClient getInstance() {
        return INSTANCE;
    }

    private static android.bluetooth.BluetoothManager systemManager() {
        return (android.bluetooth.BluetoothManager) ContextHolder.getContext()
                .getSystemService(Context.BLUETOOTH_SERVICE);
    }

    /**
     * The first device connected over GATT, or null.
     */
    public BluetoothDevice getBluetoothDevice() {
        android.bluetooth.BluetoothManager manager = systemManager();
        if (manager == null || !isAdapterOn()) {
            return null;
        }
        List<BluetoothDevice> devices = manager.getConnectedDevices(BluetoothProfile.GATT);
        return devices == null || devices.isEmpty() ? null : devices.get(0);
    }

    public boolean isConnected() {
        BluetoothDevice device = getBluetoothDevice();
        return device != null && systemManager().getConnectionState(device, BluetoothProfile.GATT)
                == BluetoothProfile.STATE_CONNECTED;
    }

    /**
     * Scans for BLE devices, reporting each result to the callback, and stops after timeoutMillis
     * (the callback then hears onSuccess). A scan still running is stopped first.
     */
    public synchronized void scan(long timeoutMillis, ScanCallback callback) {
        // Stopping first means an earlier scan's callback hears onSuccess before this scan's
        // callback is stored.
        stopLeScan();
        BluetoothLeScanner scanner = isAdapterOn() ? BluetoothAdapter.getDefaultAdapter().getBluetoothLeScanner() : null;
        if (scanner == null) {
            Log.w(TAG, "bluetooth is off, no scan");
            // With the adapter off, the caller still gets onSuccess at once, with no results.
            callback.onSuccess();
            return;
        }
        this.callback = callback;
        leCallback = new android.bluetooth.le.ScanCallback() {
            @Override
            public void onScanResult(int callbackType, ScanResult result) {
                // The field is read at each result, so results arriving after stopLeScan cleared
                // it are dropped.
                ScanCallback current = BlueClient.this.callback;
                if (current != null) {
                    current.onScanning(result.getDevice(), result.getRssi(),
                            result.getScanRecord() == null ? null : result.getScanRecord().getBytes());
                }
            }

            @Override
            public void onScanFailed(int errorCode) {
                Log.w(TAG, "scan failed: " + errorCode);
                // A failed scan ends like a finished one: the callback hears onSuccess, not an
                // error.
                stopLeScan();
            }
        };
        scanner.startScan(leCallback);
        handler.postDelayed(timeout, timeoutMillis);
    }

    /**
     * Ends the running scan, if any, and tells its callback onSuccess.
     */
    public synchronized void stopLeScan() {
        handler.removeCallbacks(timeout);
        if (leCallback == null) {
            return;
        }
        // With the adapter off the scanner can't be reached, but the state is still cleared and
        // the callback still told.
        BluetoothLeScanner scanner = isAdapterOn() ? BluetoothAdapter.getDefaultAdapter().getBluetoothLeScanner() : null;
        if (scanner != null) {
            scanner.stopScan(leCallback);
        }
        leCallback = null;
        // Fields are cleared before onSuccess so a new scan started from inside onSuccess (the
        // lock is reentrant) keeps its own state.
        ScanCallback ended = callback;
        callback = null;
        if (ended != null) {
            ended.onSuccess();
        }
    }

    private static boolean isAdapterOn() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        return adapter != null && adapter.isEnabled();
    }
}
