/*
 * Watches USB attach, detach and permission broadcasts for devices whose vendor:product key was
 * added with addFilter, and keeps the usable ones in filterDevices. onStart registers
 * UsbEventReceiver and then scans the devices already plugged in. The receiver turns each event
 * into message 100 (enabled) or 101 (disabled) on the ScheduleMachine handler. handleMessage then
 * updates the map and tells the single IUsbDeviceReceiver. Filters must be added before start,
 * because onStart does nothing when the list is empty.
 */
package com.draronex.diagnostic.fwcom.usb;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.os.Message;
import android.util.Log;

import com.draronex.diagnostic.fwcom.ScheduleMachine;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Random;
import java.util.concurrent.ConcurrentHashMap;

public class UsbDeviceProvider extends ScheduleMachine {
    private final static String TAG = "UsbDeviceProvider";
    /**
     * Serves both as the PendingIntent action for permission requests and as a receiver filter
     * action, so the system's permission answer comes back to onReceive.
     */
    private static final String ACTION_USB_PERMISSION = "com.peldatix.usb.USB_PERMISSION";

    public interface IUsbDeviceReceiver {
        void onUsbDeviceEnabled(UsbDeviceProvider provider, UsbDevice device);

        void onUsbDeviceDisabled(UsbDeviceProvider provider, UsbDevice device);
    }

    private Context context;
    private UsbManager usbManager;
    private IUsbDeviceReceiver usbDeviceReceiver;
    private UsbEventReceiver usbEventReceiver;
    /**
     * Keys are the vendor and product ids as four lowercase hex digits joined by a colon; for
     * example, vendor 0x1A2B and product 0xC give "1a2b:000c".
     */
    private List<String> filters;
    /**
     * Holds devices that reached message 100 and not yet 101, keyed like filters, with at most one
     * device per key.
     */
    private ConcurrentHashMap<String, UsbDevice> filterDevices;

    public UsbDeviceProvider(Context context) {
        // The name handed to ScheduleMachine gets a random suffix from 0 to 999, so two instances
        // can share a name.
        super("UsbProvider$" + (new Random().nextInt(1000)));
        this.context = context;
        this.usbManager = (UsbManager) context.getSystemService(Context.USB_SERVICE);
        this.filterDevices = new ConcurrentHashMap<>();
        this.filters = new ArrayList<>();
    }

    public UsbDeviceProvider addFilter(int vendorId, int productId) {
        String pair = String.format(Locale.ENGLISH, "%04x:%04x", vendorId, productId);
        if (!filters.contains(pair)) {
            filters.add(pair);
        }
        return this;
    }

    /**
     * Empties filters and the prepared map without telling the listener that any device was
     * removed.
     */
    public UsbDeviceProvider clearFilter() {
        filters.clear();
        filterDevices.clear();
        return this;
    }

    /**
     * Only one listener is kept; a later call replaces the earlier one.
     */
    public UsbDeviceProvider addListener(IUsbDeviceReceiver listener) {
        usbDeviceReceiver = listener;
        return this;
    }

    public UsbManager getUsbManager() {
        return usbManager;
    }

    public Context getContext() {
        return context;
    }

    @Override
    protected void onStart() throws Exception {
        // With no filters, no receiver is registered and super.onStart() is skipped too.
        if (filters.size() == 0) {
            return;
        }
        usbEventReceiver = new UsbEventReceiver(this);
        IntentFilter filter = new IntentFilter(ACTION_USB_PERMISSION);
        filter.addAction(UsbManager.ACTION_USB_DEVICE_ATTACHED);
        filter.addAction(UsbManager.ACTION_USB_DEVICE_DETACHED);
        context.registerReceiver(usbEventReceiver, filter);
        Log.d(TAG, "usb device provider started.");
        super.onStart();
        // Runs after the receiver is registered and after super.onStart(), and posts through
        // getScheduleHandler(). A device already plugged in gets message 100, or a permission
        // request whose answer reaches the receiver above.
        detectUsbDevices(true);
    }

    @Override
    protected void onStop() {
        context.unregisterReceiver(usbEventReceiver);
        super.onStop();
        Log.d(TAG, "usb device provider stopped.");
    }

    /**
     * Returns only devices handleMessage has marked enabled, and null for unknown or
     * not-yet-permitted pairs.
     */
    public UsbDevice getPreparedUsbDevice(int vendorId, int productId) {
        String pair = String.format(Locale.ENGLISH, "%04x:%04x", vendorId, productId);
        if (filterDevices.containsKey(pair)) {
            return filterDevices.get(pair);
        } else {
            return null;
        }
    }

    /**
     * Takes whichever entry the map's iteration yields first, so with several prepared devices the
     * choice has no set order. It returns null when there are no filters or nothing is prepared.
     */
    public UsbDevice getFirstPreparedUsbDevice() {
        if (filters.size() == 0) {
            return null;
        }
        //检测可用设备
        UsbDevice usbDevice = null;
        for (String pair : filterDevices.keySet()) {
            usbDevice = filterDevices.get(pair);
            if (null != usbDevice) {
                break;
            }
        }
        return usbDevice;
    }

    public HashMap<String, UsbDevice> getDevices() {
        return usbManager.getDeviceList();
    }

    public List<UsbDevice> getDeviceList() {
        HashMap<String, UsbDevice> systemDevices = usbManager.getDeviceList();
        List<UsbDevice> devices = new ArrayList<>();
        for (String deviceName : systemDevices.keySet()) {
            devices.add(systemDevices.get(deviceName));
        }
        return devices;
    }

    private boolean matchFilter(UsbDevice device) {
        // A device with vendor id 0x28E9 matches whatever the filters hold; any other device needs
        // its exact key in filters, and null never matches.
        if (device != null && device.getVendorId() == 0x28E9) {
            return true;
        }
        if (null == device) {
            return false;
        }
        String pair = String.format(Locale.ENGLISH, "%04x:%04x", device.getVendorId(), device.getProductId());
        return filters.contains(pair);
    }

    public static PendingIntent getRequestUsbPermissionIntent(Context context) {
        // Uses request code 0 and flags 0, and sends the broadcast that UsbEventReceiver listens
        // for.
        return PendingIntent.getBroadcast(context, 0, new Intent(ACTION_USB_PERMISSION), 0);
    }

    private void requestPermission(UsbDevice device) {
        PendingIntent intent = getRequestUsbPermissionIntent(context);
        // The system answers asynchronously with an ACTION_USB_PERMISSION broadcast carrying
        // EXTRA_DEVICE and EXTRA_PERMISSION_GRANTED.
        usbManager.requestPermission(device, intent);
    }

    private void postUsbDeviceEnabled(UsbDevice device) {
        // The map is updated before the listener runs, so getPreparedUsbDevice already sees the
        // device inside onUsbDeviceEnabled.
        registerUsbDevice(device);
        if (null != usbDeviceReceiver) {
            usbDeviceReceiver.onUsbDeviceEnabled(this, device);
        }
    }

    private void postUsbDeviceDisabled(UsbDevice device) {
        unregisterUsbDevice(device);
        if (null != usbDeviceReceiver) {
            usbDeviceReceiver.onUsbDeviceDisabled(this, device);
        }
    }

    private void registerUsbDevice(UsbDevice device) {
        // Keeps the first device stored for a key; a second device with the same ids does not
        // replace it, though the listener is still told about it.
        String pair = String.format(Locale.ENGLISH, "%04x:%04x", device.getVendorId(), device.getProductId());
        if (!filterDevices.containsKey(pair)) {
            filterDevices.put(pair, device);
        }
    }

    private void unregisterUsbDevice(UsbDevice device) {
        // Removal goes by key, not by the device instance.
        String pair = String.format(Locale.ENGLISH, "%04x:%04x", device.getVendorId(), device.getProductId());
        if (filterDevices.containsKey(pair)) {
            filterDevices.remove(pair);
        }
    }

    @Override
    protected void handleMessage(Message msg) {
        // Code 100 means usable and 101 unusable; any other code is ignored.
        UsbDevice usbDevice = (UsbDevice) msg.obj;
        switch (msg.what) {
            case 100:
                postUsbDeviceEnabled(usbDevice);
                break;

            case 101:
                postUsbDeviceDisabled(usbDevice);
                break;
        }
    }

    private class UsbEventReceiver extends BroadcastReceiver {

        private UsbDeviceProvider usbDeviceProvider;

        public UsbEventReceiver(UsbDeviceProvider provider) {
            usbDeviceProvider = provider;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            UsbDevice usbDevice = intent.getParcelableExtra(UsbManager.EXTRA_DEVICE);
            Message message = null;
            try {
                Log.d(TAG, "action:" + action);
                // Non-matching devices stop here, and so do broadcasts without EXTRA_DEVICE, since
                // a null device fails matchFilter.
                if (!usbDeviceProvider.matchFilter(usbDevice)) {
                    Log.d(TAG, "设备不符合规则........");
                    return;
                } else {
                    message = usbDeviceProvider.getScheduleHandler().obtainMessage();
                    message.obj = usbDevice;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // message stays null only when obtaining it threw.
            if (message == null) return;
            if (action.equals(ACTION_USB_PERMISSION)) {
                Log.d(TAG, "usb device permission.");
                boolean result = intent.getBooleanExtra(UsbManager.EXTRA_PERMISSION_GRANTED, false);
                if (result) {
                    message.what = 100;
                } else {
                    // A denied permission counts as disabled and removes any entry for this key.
                    message.what = 101;
                }
            } else if (action.equals(UsbManager.ACTION_USB_DEVICE_ATTACHED)) {
                Log.d(TAG, "usb device attached.");
                if (usbDeviceProvider.usbManager.hasPermission(usbDevice)) {
                    Log.d(TAG, "    usb device has permission.");
                    message.what = 100;
                } else {
                    Log.d(TAG, "    usb device request permission...");
                    // No message is sent yet; enabling waits for the permission broadcast, which
                    // comes back through this method as 100 or 101.
                    usbDeviceProvider.requestPermission(usbDevice);
                    message.what = -1;
                }
            } else if (action.equals(UsbManager.ACTION_USB_DEVICE_DETACHED)) {
                Log.d(TAG, "usb device detached.");
                message.what = 101;
            } else {
                message.what = -1;
            }

            // Only 100 and 101 are posted; -1 drops the message.
            if (message.what >= 100) {
                try {
                    usbDeviceProvider.getScheduleHandler().sendMessage(message);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * 判断是否有USB功能
     *
     * @return boolean
     */
    public boolean UsbFeatureSupported() {
        // A null context gives false; otherwise the platform's USB host feature flag decides.
        if (context == null)
            return false;

        PackageManager packageManager = context.getPackageManager();
        boolean flag = packageManager.hasSystemFeature(PackageManager.FEATURE_USB_HOST);
        if (flag) {
            return true;
        } else {
            return false;
        }
    }

    //检查USB设备
    public UsbDevice checkUsbDevice() {
        // Returns the first matching device in the system map's iteration order, or null when
        // nothing is attached or nothing matches.
        HashMap<String, UsbDevice> deviceList = usbManager.getDeviceList();
        //没找到连接的USB设备
        if (deviceList == null || deviceList.size() == 0)
            return null;

        UsbDevice usbDevice = null;
        Iterator<String> iterator = deviceList.keySet().iterator();
        while (iterator.hasNext()) {
            UsbDevice candidate = deviceList.get(iterator.next());
            if (null == candidate) {
                continue;
            }
            if (matchFilter(candidate)) {
                usbDevice = candidate;
                break;
            }
        }
        if (null == usbDevice) {
            return null;
        }
        return usbDevice;
    }

    //检查USB设备
    public boolean detectUsbDevices(boolean autoConnect) {
        // Returns true whenever a matching device exists, with or without permission; with
        // autoConnect false it only reports presence and posts nothing.
        UsbDevice usbDevice = checkUsbDevice();
        if (usbDevice == null) {
            return false;
        }

        //检测到USB设备
        if (autoConnect) {
            Log.d(TAG, "usb device attached.");
            if (usbManager.hasPermission(usbDevice)) {
                Log.d(TAG, "usb device has Permission............");
                try {
                    // Uses the same message 100 path as the receiver, so handleMessage registers
                    // the device and notifies the listener.
                    Message message = getScheduleHandler().obtainMessage();
                    message.obj = usbDevice;
                    message.what = 100;
                    getScheduleHandler().sendMessage(message);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                Log.d(TAG, "usb device request Permission............");
                requestPermission(usbDevice);
            }
        }
        return true;
    }
}
