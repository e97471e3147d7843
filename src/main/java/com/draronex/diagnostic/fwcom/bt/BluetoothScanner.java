/*
 * Runs classic Bluetooth discovery and reports matching unbonded devices, bond results and adapter
 * shutdown to one listener. scanDevice registers a broadcast receiver, starts discovery and can
 * restart it periodically; the receiver filters found devices, skips addresses already seen, and
 * posts messages to a handler on a private HandlerThread, so listener callbacks run on that
 * thread. stopScan undoes all of it, cancelling the loop and discovery, unregistering the receiver
 * and quitting the thread, so the next scanDevice builds a fresh thread. The public scan, stop and
 * bind methods synchronize on the scanner.
 */
package com.draronex.diagnostic.fwcom.bt;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import java.lang.ref.WeakReference;
import java.util.HashSet;
import java.util.Set;

public class BluetoothScanner {
    private static final String TAG = BluetoothScanner.class.getSimpleName();
    /**
     * Milliseconds between discovery restarts in loop mode, i.e. 12 seconds.
     */
    private static final int SCAN_PERIOD = 12000;

    /**
     * All callbacks run on the scanner's HandlerThread. onDeviceBind gets true for a completed
     * bond and false when the state falls back to none; the bonding state in between is not
     * reported.
     */
    public interface IBluetoothScannerNotification {
        void onDeviceFound(BluetoothDevice bluetoothDevice);
        void onDeviceBind(boolean result);
        void onBluetoothDisabled();
    }

    private Handler handler;
    private HandlerThread handlerThread;
    /**
     * Codes for messages from the receiver to the handler; for the last two, arg1 carries the bond
     * or adapter state.
     */
    private static final int MSG_DEVICE_FOUND = 0;
    private static final int MSG_BOND_STATE_CHANGED = 1;
    private static final int MSG_BLUETOOTH_STATE_CHANGED = 2;

    private IBluetoothScannerNotification notification;
    public IBluetoothScannerNotification getNotification() {
        return notification;
    }

    public void setNotification(IBluetoothScannerNotification notification) {
        this.notification = notification;
    }

    private Context context;
    private BluetoothReceiver bluetoothReceiver;

    private Runnable restartRunnable;

    /**
     * Addresses seen during the current scan, cleared by each scanDevice, so every device is
     * examined at most once per scan even across discovery restarts.
     */
    private final Set<String> discoveredAddresses = new HashSet<>();

    /**
     * Keeps registerReceiver from registering twice and unregisterReceiver from unregistering a
     * receiver that is not registered.
     */
    private boolean receiverRegistered = false;

    private boolean scanning = false;

    private IBluetoothDeviceFilter filter;

    /**
     * Holds the scanner weakly so queued messages do not keep it alive; messages arriving after it
     * is collected, or while no listener is set, are dropped.
     */
    private static class BluetoothScannerHandler extends Handler {

        private final WeakReference<BluetoothScanner> bluetoothScannerRef;

        public BluetoothScannerHandler(Looper looper, BluetoothScanner bluetoothScanner) {
            super(looper);
            bluetoothScannerRef = new WeakReference<>(bluetoothScanner);
        }

        @Override
        public void handleMessage(Message msg) {
            BluetoothScanner scanner = bluetoothScannerRef.get();
            if (scanner == null || scanner.notification == null) {
                return;
            }

            switch (msg.what) {
                case MSG_DEVICE_FOUND:
                    scanner.notification.onDeviceFound( ((BluetoothDevice) msg.obj) );
                    break;

                case MSG_BOND_STATE_CHANGED:
                    scanner.notification.onDeviceBind(msg.arg1 == BluetoothDevice.BOND_BONDED);
                    break;

                case MSG_BLUETOOTH_STATE_CHANGED:
                    // Turning the adapter off also stops the scan from this handler thread;
                    // stopScan then quits this very thread, and quitSafely still delivers messages
                    // that are already due.
                    if (msg.arg1 == BluetoothAdapter.STATE_OFF) {
                        scanner.notification.onBluetoothDisabled();
                        scanner.stopScan();
                    }
                    break;
            }
        }
    }

    public BluetoothScanner(Context context) {
        this.context = context;
    }

    /**
     * Shortcut for scanDevice with a name prefix filter.
     */
    public synchronized void scanDeviceByNamePrefix(String[] prefixes, boolean isLoop) {
        scanDevice(new BluetoothDeviceNamePrefixFilter(prefixes), isLoop);
    }

    /**
     * Ignored while a scan runs, so the filter cannot change mid-scan. Without a Bluetooth adapter
     * it returns after storing the filter and clearing the addresses, leaving scanning false. The
     * handler and its thread are created lazily and live until stopScan.
     */
    public synchronized void scanDevice(IBluetoothDeviceFilter filter, boolean isLoop) {
        if (scanning) {
            return;
        }

        this.filter = filter;

        discoveredAddresses.clear();

        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if (adapter == null) {
            // 设备不支持蓝牙
            return;
        }

        if (handler == null) {
            handlerThread = new HandlerThread("BluetoothScanner");
            handlerThread.start();

            handler = new BluetoothScannerHandler(handlerThread.getLooper(), this);
        }

        registerReceiver();

        // 开始扫描
        scanning = true;
        Log.d(TAG, "scan device");
        // Cancelling first ends any discovery already in progress, so startDiscovery begins a
        // fresh inquiry.
        adapter.cancelDiscovery();
        adapter.startDiscovery();

        // 启动定时器
        if (isLoop) {
            restartLoop();
        }
    }

    /**
     * The runnable reposts itself every SCAN_PERIOD for as long as scanning is true. stopScan
     * removes the pending post; the runnable holds the scanner's lock, so a stopScan on another
     * thread waits for it and a running one does not repost after it.
     */
    private void restartLoop() {
        // One runnable is created and reused, so removeCallbacks in stopScan finds it by identity.
        if (restartRunnable == null) {
            restartRunnable = new Runnable() {
                @Override
                public void run() {
                    Log.d(TAG, "restart discovery");
                    synchronized (BluetoothScanner.this) {
                        if (scanning) {
                            BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
                            adapter.cancelDiscovery();
                            adapter.startDiscovery();

                            handler.postDelayed(this, SCAN_PERIOD);
                        }
                    }
                }
            };
        }

        handler.postDelayed(restartRunnable, SCAN_PERIOD);
    }

    /**
     * Ignored when not scanning. scanning is cleared first, so a restart runnable waiting on the
     * lock sees false and does not repost; then the pending restart, discovery, receiver and
     * thread are torn down.
     */
    public synchronized void stopScan() {
        if (!scanning) {
            return;
        }

        scanning = false;

        if (handler != null && restartRunnable != null) {
            handler.removeCallbacks(restartRunnable);
        }

        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if (adapter != null) {
            adapter.cancelDiscovery();
        }

        unregisterReceiver();

        if (handlerThread != null) {
            handlerThread.quitSafely();
            handlerThread = null;
        }
        handler = null;

        Log.d(TAG, "stop scan");
    }

    /**
     * Starts bonding only for a device with no bond; a bonded or bonding device gets false. The
     * bond result reaches onDeviceBind only while a scan keeps the receiver registered.
     */
    public synchronized boolean bindDevice(BluetoothDevice bluetoothDevice) {
        Log.d(TAG, "start to bind device: " + bluetoothDevice.getName() + " " +
                bluetoothDevice.getAddress());

        if (!isUnbounded(bluetoothDevice)) {
            Log.w(TAG, "device is already bounded");
            return false;
        }

        BluetoothManager.createBond(bluetoothDevice);

        return true;
    }

    /**
     * True only for BOND_NONE, so a device in BOND_BONDING also counts as bound here.
     */
    private boolean isUnbounded(BluetoothDevice device) {
        return device.getBondState() == BluetoothDevice.BOND_NONE;
    }

    /**
     * One receiver covers adapter state, found devices and bond changes.
     */
    private void registerReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
        filter.addAction(BluetoothDevice.ACTION_FOUND);
        filter.addAction(BluetoothDevice.ACTION_BOND_STATE_CHANGED);

        if (!receiverRegistered) {
            bluetoothReceiver = new BluetoothReceiver();
            context.registerReceiver(bluetoothReceiver, filter);
            receiverRegistered = true;
        }
    }

    /**
     * An IllegalArgumentException from the system, raised when it does not hold the receiver, is
     * printed and ignored; the flag is cleared either way.
     */
    private void unregisterReceiver() {
        if (receiverRegistered) {
            try {
                context.unregisterReceiver(bluetoothReceiver);
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            }

            receiverRegistered = false;
        }
    }

    /**
     * Registered without a handler, so onReceive runs on the main thread; it only filters and
     * forwards, and the listener is called on the handler thread.
     */
    private class BluetoothReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (BluetoothDevice.ACTION_FOUND.equals(action)) {
                BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);

                // An address is recorded before filtering, so a non-matching device is not checked
                // again after a discovery restart.
                if (device == null || discoveredAddresses.contains( device.getAddress() )) {
                    return;
                }

                discoveredAddresses.add(device.getAddress());

                if (filter != null && filter.isMatch(device)) {
                    Log.d(TAG, "found bluetooth device with prefix match: " +
                            device.getAddress() + " " +
                            device.getName());
                    // Matching devices that are bonded or bonding are logged and not reported.
                    if (!isUnbounded(device)) {
                        Log.w(TAG, "device [" + device.getName() + " " + device.getAddress() + "]"
                                + " is already bonded");
                        return;
                    }

                    Message message = handler.obtainMessage(MSG_DEVICE_FOUND);
                    message.obj = device;
                    handler.sendMessage(message);
                }
            } else if (BluetoothDevice.ACTION_BOND_STATE_CHANGED.equals(action)) {
                BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                int state = intent.getIntExtra(BluetoothDevice.EXTRA_BOND_STATE, BluetoothDevice.BOND_NONE);
                // Only final states are forwarded: BONDED as success, NONE as failure. A missing
                // state extra defaults to NONE and is reported as failure.
                if (state == BluetoothDevice.BOND_BONDED || state == BluetoothDevice.BOND_NONE) {
                    Message message = handler.obtainMessage(MSG_BOND_STATE_CHANGED);
                    message.arg1 = state;
                    if (state == BluetoothDevice.BOND_BONDED) {
                        Log.d(TAG, "device bound success " + device.getAddress());
                    } else {
                        Log.d(TAG, "device bound fail " + device.getAddress());
                    }

                    handler.sendMessage(message);
                }
            } else if (BluetoothAdapter.ACTION_STATE_CHANGED.equals(action)) {
                // Only the change to fully off is forwarded; turning-off and on states are
                // ignored.
                int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, -1);
                if (state == BluetoothAdapter.STATE_OFF) {
                    Log.d(TAG, "bluetooth disabled");
                    Message message = handler.obtainMessage(MSG_BLUETOOTH_STATE_CHANGED);
                    message.arg1 = BluetoothAdapter.STATE_OFF;
                    handler.sendMessage(message);
                }
            }
        }
    }
}
