/*
 * Keeps one process-wide USB device manager that tracks the current UsbDevice and a KC501DeviceEx
 * wrapper around it. init hands this object to the provider and starts it, so device attach and
 * detach arrive through the two receiver callbacks. Those callbacks replace or drop the wrapper
 * and then pass the event on to the registered receivers. connect starts and initializes the
 * wrapper and sets the Connected flag, and every read and write checks that flag first. init must
 * run before any method that uses the provider.
 */
package com.draronex.legacycore;

import android.content.Context;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.util.Log;

import com.draronex.diagnostic.fwcom.usb.UsbDeviceProvider;
import com.draronex.diagnostic.fwcom.vci.IClientStateListener;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CopyOnWriteArrayList;

public class UsbDeviceManager implements UsbDeviceProvider.IUsbDeviceReceiver {

    private static final String TAG = "UsbDeviceManager";
    private KC501DeviceEx kc501Device;
    private UsbDeviceProvider usbDeviceProvider;
    private UsbDevice currentUsbDevice;
    /**
     * Copy-on-write list, so a receiver added or removed during a callback loop does not change
     * the snapshot already being iterated.
     */
    private List<UsbDeviceProvider.IUsbDeviceReceiver> receivers;
    /**
     * True only after connect fully succeeds. closeDevice and setDisConnected clear it.
     */
    private boolean Connected;
    private IClientStateListener listener;
    private UsbDeviceConnection usbDeviceConnection;
    private Context context;

    /**
     * The holder class is loaded on the first getInstance call, so the JVM builds the single
     * instance lazily and only once.
     */
    private static class UsbDeviceManagerHolder {
        private static final UsbDeviceManager INSTANCE = new UsbDeviceManager();
    }

    private UsbDeviceManager() {
        Log.e(TAG, ">>>>>>>>>>>>Init UsbDeviceManager....");
        receivers = new CopyOnWriteArrayList<>();
    }

    public static UsbDeviceManager getInstance() {
        return UsbDeviceManagerHolder.INSTANCE;
    }

    public void init(Context context) {
        this.context = context;

        usbDeviceProvider = KC501DeviceEx.getKC501Provider(context);

        usbDeviceProvider.addListener(this);
        usbDeviceProvider.start();
    }

    public void addListener(UsbDeviceProvider.IUsbDeviceReceiver receiver) {
        if (!receivers.contains(receiver)) {
            receivers.add(receiver);
        }
    }

    public boolean hasUsbDevice() {
        // A device with zero interfaces counts as absent and is logged, because it cannot be used
        // for communication until it is replugged.
        if (currentUsbDevice != null && currentUsbDevice.getInterfaceCount() == 0) {
            Log.e(TAG, ">>>>>>>>>>>>当前设备getInterfaceCount为0 无法进行通讯,请拔插usb....");
        }
        return currentUsbDevice != null && currentUsbDevice.getInterfaceCount() > 0;
    }

    public UsbDevice getUsbDevice() {
        if (currentUsbDevice == null) {
            // Asks the provider only while no device is cached, so a device set by
            // onUsbDeviceEnabled is returned as is.
            currentUsbDevice = usbDeviceProvider.checkUsbDevice();
        }
        return currentUsbDevice;
    }

    public boolean isUsbChannelReady() {
        // Unlike hasUsbDevice, this asks the provider afresh each time and ignores the cached
        // device.
        if (usbDeviceProvider != null && usbDeviceProvider.checkUsbDevice() != null) {
            return true;
        }
        return false;
    }

    public boolean connect(String portName) {
        Log.d(TAG, "开始连接USB设备..." + (kc501Device == null));
        // Reuses the wrapper created when the device was attached, and builds one here only if
        // none exists and a device can be found.
        if (kc501Device == null) {
            if (currentUsbDevice == null) {
                getUsbDevice();
            }
            if (currentUsbDevice != null) {
                kc501Device = new KC501DeviceEx(usbDeviceProvider, currentUsbDevice);
            }
        }
        Log.d(TAG, "重新获取一次USB挂载设备驱动..." + (kc501Device == null));
        if (kc501Device != null) {
            if (!kc501Device.start()) {
                return false;
            }
            // The listener gets state 0 after every initialization attempt, whether it worked or
            // not, and the return value reports the outcome.
            boolean isOK = kc501Device.initDevice(921600);
            if (isOK) {
                kc501Device.ini8x();
                Connected = true;
                Log.e(TAG, "USB初始化成功。。。");
            } else {
                Log.e(TAG, "USB初始化失败。。。");
                Connected = false;
            }
            if (listener != null) {
                listener.onDeviceState(0, null);
            }
            return Connected;
        }
        return false;
    }

    public void removeListener(UsbDeviceProvider.IUsbDeviceReceiver receiver) {
        if (receivers.contains(receiver)) {
            receivers.remove(receiver);
        }
    }

    public UsbDeviceProvider getUsbDeviceProvider() {
        return usbDeviceProvider;
    }

    public KC501DeviceEx getKc501Device() {
        return kc501Device;
    }

    public int read(byte[] buffer, int offset, int length) {
        // Returns -1 while not connected, so callers can tell this apart from a read of zero
        // bytes.
        if (Connected && kc501Device != null) {
            return kc501Device.read(buffer, offset, length);
        } else {
            return -1;
        }
    }

    public int read(byte[] buffer, int offset, int length, int timeout) {
        if (Connected && kc501Device != null) {
            return kc501Device.read(buffer, offset, length, timeout);
        } else {
            return -1;
        }
    }

    public byte[] read() {
        if (Connected && kc501Device != null) {
            return kc501Device.read();
        } else {
            // An empty array, not null, signals that there is no connection.
            return new byte[0];
        }
    }

    private static void logs(String tag, byte[] data, int len) {
        if (data != null && data.length > 0) {
            StringBuilder sb = new StringBuilder(data.length * 3);
            for (int i = 0; i < len; i++) {
                sb.append(String.format(Locale.ENGLISH, "%02X ", data[i] & 0xFF));
            }
            Log.d(tag, sb.toString());
        }
    }

    public boolean write(byte[] buffer) {
        if (!Connected) {
            return false;
        }
        // Uses a default timeout of 1000 for the single write.
        return write(buffer, 1000);
    }

    public boolean write(byte[] buffer, int timeout) {
        if (!Connected) {
            return false;
        }

        boolean ret = kc501Device.write(buffer, 0, buffer.length, timeout);
        if (!ret) {
            Log.e(TAG, "................写入失败:\n" + new Throwable().toString());
        }
        return ret;
    }

    public boolean batchwrite(byte[] buffer, int timeOut) { //批量写入
        if (null == buffer) return false;

        boolean ret = false;

        // Buffers larger than 16 KiB go out in 16384-byte slices, and the first failed slice stops
        // the loop. For example, 40000 bytes gives 2 full pages plus 7232 left over, so three
        // writes cover 0-16384, 16384-32768 and 32768-40000. A buffer of exactly 16384 bytes takes
        // the single-write branch.
        int toll = 16 * 1024;
        if (buffer.length > toll) {
            int page = 16 * 1024;
            int pageCount = buffer.length / page;
            if (buffer.length % page != 0) {
                pageCount++;
            }
            for (int i = 0; i < pageCount; i++) {
                if (i == pageCount - 1) {
                    ret = write(Arrays.copyOfRange(buffer, i * page, buffer.length), timeOut);  //分批写入数据
                } else {
                    ret = write(Arrays.copyOfRange(buffer, i * page, (i + 1) * page), timeOut);
                }
                if (!ret) {
                    return false;
                }
            }
        } else {
            ret = write(buffer, timeOut);
        }
        return ret;
    }

    public boolean batchwrite(byte[] buffer) {  //批量写入
        return batchwrite(buffer, 1000);
    }

    /**
     * Stops and drops the wrapper so the next connect has to build or fetch a new one. It always
     * returns true.
     */
    public boolean closeDevice() {
        if (kc501Device != null) {
            Log.d(TAG, ">>>>>>>>>kc501Device 停止服务.....");
            kc501Device.stop();
            kc501Device = null;
        }
        Connected = false;
        return true;
    }

    public boolean close() {
        closeDevice();

        // Also stops the provider, so attach and detach callbacks end until init runs again.
        usbDeviceProvider.stop();
        return true;
    }

    public boolean isConnected() {
        return Connected;
    }

    public void setDisConnected() {
        Log.d(TAG, ">>>>>>>>>>>>>setDisConnected");
        Connected = false;
        // Clearing the device makes getUsbDevice ask the provider again, while the wrapper itself
        // is kept.
        currentUsbDevice = null;
    }

    public void setClientStateListener(IClientStateListener listener) {
        this.listener = listener;
    }

    @Override
    public void onUsbDeviceEnabled(UsbDeviceProvider provider, UsbDevice usbDevice) {
        // The new wrapper replaces any earlier one without stopping it, and Connected stays
        // unchanged until connect starts the new wrapper.
        synchronized (UsbDeviceManager.class) {
            Log.d(TAG, ">>>>>>>>>>>>>>>>>发现USB设备。。。。");
            this.currentUsbDevice = usbDevice;
            this.kc501Device = new KC501DeviceEx(usbDeviceProvider, currentUsbDevice);
        }

        for (UsbDeviceProvider.IUsbDeviceReceiver receiver : receivers) {
            if (receiver != null) {
                receiver.onUsbDeviceEnabled(provider, usbDevice);
            }
        }
    }

    @Override
    public void onUsbDeviceDisabled(UsbDeviceProvider usbDeviceProvider, UsbDevice usbDevice) {
        Log.d(TAG, ">>>>>>>>>>>>>>>>>USB设备关闭。。。");
        // Tears down under the class lock and then reports state 1. Receivers are notified after
        // the lock is released.
        synchronized (UsbDeviceManager.class) {
            closeDevice();
            this.currentUsbDevice = null;

            if (listener != null) {
                listener.onDeviceState(1, null);
            }
        }

        for (UsbDeviceProvider.IUsbDeviceReceiver receiver : receivers) {
            if (receiver != null) {
                receiver.onUsbDeviceDisabled(usbDeviceProvider, usbDevice);
            }
        }
    }
}
