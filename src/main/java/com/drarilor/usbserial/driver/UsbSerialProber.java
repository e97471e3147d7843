/*
 * Wraps Android's UsbManager to find, open and drive one USB serial port at a time. The
 * constructor registers a UsbConnectionReceiver for attach and detach broadcasts and subscribes
 * itself to it. Attach, detach and incoming-data events therefore pass through this object to its
 * own listener list. A typical order is findAllDrivers or findDriver, then hasPermission or
 * requestPermission, open, setParameters, then read and write or asyncReceive; close stops the
 * reader and the port, and release unregisters the receiver. Every I/O and line-control method
 * works on the shared port field, so a successful open must come first.
 */
package com.drarilor.usbserial.driver;

import android.app.PendingIntent;
import android.content.Context;
import android.content.IntentFilter;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbManager;
import android.util.Log;

import com.drarilor.usbserial.util.IUsbDriverListener;
import com.drarilor.usbserial.util.UsbConnectionReceiver;
import com.drarilor.usbserial.util.UsbSerialPortThread;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/***
 * usb操作管理类
 **/
public class UsbSerialProber implements IUsbDriverListener {

    /**
     * Copy-on-write, so listeners can be added or removed while another thread is iterating the
     * list to deliver an event, with no ConcurrentModificationException.
     */
    private List<IUsbDriverListener> listeners;

    private Context context;
    private UsbManager manager;
    /**
     * Set by open() to port 0 of the driver given, and not cleared by close().
     */
    private UsbSerialPort port = null;
    private UsbConnectionReceiver receiver;

    private static final String TAG = UsbSerialProber.class.getSimpleName();

    /**
     * Replaced by each asyncReceive call; only the latest thread is the one close() and
     * onUsbDisconnected() interrupt.
     */
    private UsbSerialPortThread usbSerialPortThread;
    /**
     * Built lazily by getDefaultProbeTable() and then reused for every probe.
     */
    private ProbeTable probeTable = null;

    public UsbSerialProber(Context context) {
        this.listeners = new CopyOnWriteArrayList<>();
        this.context = context;
        this.manager = (UsbManager) context.getSystemService(Context.USB_SERVICE);
        this.receiver = new UsbConnectionReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction(UsbManager.ACTION_USB_DEVICE_ATTACHED);
        filter.addAction(UsbManager.ACTION_USB_DEVICE_DETACHED);
        // The receiver stays registered until release() is called, and it holds a reference to
        // this object.
        context.registerReceiver(receiver, filter);
        receiver.addUsbDriverStateListener(this);
    }

    public void addUsbDriverListener(IUsbDriverListener listener) {
        // Duplicates are ignored, so each listener receives every event only once.
        if (listeners.contains(listener)) {
            return;
        }
        listeners.add(listener);
    }

    public void removeUsbDriverListener(IUsbDriverListener listener) {
        if (!listeners.contains(listener)) {
            return;
        }
        listeners.remove(listener);
    }

    public void asyncReceive() {
        if (port == null) {
            Log.e(TAG, "error: Driver is null");
            return;
        }
        // Passing this as the listener routes received data through onNewData to every registered
        // listener.
        usbSerialPortThread = new UsbSerialPortThread(port, this);
        usbSerialPortThread.start();
    }

    public boolean isOpen() {
        return port != null && port.isOpen();
    }

    public boolean hasPermission(UsbDevice usbDevice) {
        return manager.hasPermission(usbDevice);
    }

    public boolean hasPermission(UsbSerialDriver driver) {
        return manager.hasPermission(driver.getDevice());
    }


    public void requestPermission(UsbDevice usbDevice, PendingIntent pi) {
        manager.requestPermission(usbDevice, pi);
    }


    public void requestPermission(UsbSerialDriver driver, PendingIntent pi) {
        manager.requestPermission(driver.getDevice(), pi);
    }


    public boolean open(UsbSerialDriver driver) {
        // Returns false and opens nothing unless permission was granted, for example through
        // requestPermission.
        if (!manager.hasPermission(driver.getDevice())) {
            Log.e(TAG, "error: No permission:" + driver.getDevice().getDeviceName());
            return false;
        }
        UsbDeviceConnection connection = manager.openDevice(driver.getDevice());
        if (connection == null) {
            return false;
        }
        // Only the first port is used; it is stored before port.open, so a failed open still
        // leaves it set, and isOpen() then reports that port's own state.
        port = driver.getPorts().get(0);
        try {
            port.open(connection);
            Log.i("UsbSerialProber", "open " + driver.getDevice().getDeviceName() + " ProductId=" + driver.getDevice().getProductId() + " VendorId=" + driver.getDevice().getVendorId());
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    public int write(final byte[] src, final int timeoutMillis) throws IOException {
        // Delegates to the port; open() must have set it.
        return this.port.write(src, timeoutMillis);
    }

    public int write(final byte[] src, final int length, final int timeoutMillis) throws IOException {
        return this.port.write(src, length, timeoutMillis);
    }

    public int read(final byte[] dest, final int timeoutMillis) throws IOException {
        return this.port.read(dest, timeoutMillis);
    }

    public int read(final byte[] dest, final int length, final int timeoutMillis) throws IOException {
        return this.port.read(dest, length, timeoutMillis);
    }

    public void setParameters(int baudRate, int dataBits, int stopBits, int parity) {
        try {
            // An IOException is printed and swallowed, so the caller gets no sign of failure,
            // unlike setFlowControl, setBreak and setRTS, which rethrow it unchecked.
            port.setParameters(baudRate, dataBits, stopBits, parity);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public void setDTR(boolean flag) {
        try {
            port.setDTR(flag);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * 流控制
     */
    public void setFlowControl(UsbSerialPort.FlowControl flowControl) {
        try {
            this.port.setFlowControl(flowControl);
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * 打断连续
     */
    public void setBreak(boolean value) {
        try {
            this.port.setBreak(value);
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * RTS
     */
    public void setRTS(boolean value) {
        try {
            this.port.setRTS(value);
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    public ProbeTable getDefaultProbeTable() {
        // Created on first call only, so drivers a caller adds to the returned table stay in place
        // for later probes.
        if (probeTable == null) {
            probeTable = new ProbeTable();
            probeTable.addDriver(CdcAcmSerialDriver.class);
            probeTable.addDriver(Cp21xxSerialDriver.class);
            probeTable.addDriver(FtdiSerialDriver.class);
            probeTable.addDriver(ProlificSerialDriver.class);
            probeTable.addDriver(Ch34xSerialDriver.class);
            probeTable.addDriver(GsmModemSerialDriver.class);
            probeTable.addDriver(ChromeCcdSerialDriver.class);
        }
        return probeTable;
    }


    public List<UsbSerialDriver> findAllDrivers() {
        List<UsbSerialDriver> result = new ArrayList<>();
        ProbeTable defaultProbeTable = getDefaultProbeTable();
        // Attached devices with no matching driver are skipped; with nothing attached, the result
        // is an empty list.
        for (final UsbDevice usbDevice : this.manager.getDeviceList().values()) {
            final UsbSerialDriver driver = probeDevice(defaultProbeTable, usbDevice);
            if (driver != null) {
                result.add(driver);
            }
        }
        return result;
    }


    /**
     * productId comes before vendorId. Returns null when no attached device has that pair of IDs.
     */
    public UsbSerialDriver findDriver(int productId, int vendorId) {
        final ProbeTable table = getDefaultProbeTable();
        for (final UsbDevice usbDevice : this.manager.getDeviceList().values()) {
            if (usbDevice.getProductId() == productId && usbDevice.getVendorId() == vendorId) {
                // The first device with matching IDs decides the result, even if the probe returns
                // null.
                return probeDevice(table, usbDevice);
            }
        }
        return null;
    }

    public UsbSerialDriver probeDevice(ProbeTable table, final UsbDevice usbDevice) {
        Class<? extends UsbSerialDriver> driverClass = table.findDriver(usbDevice);
        if (driverClass != null) {
            try {
                // Each driver class needs a public constructor that takes a UsbDevice; any
                // reflection failure is rethrown unchecked.
                return driverClass.getConstructor(UsbDevice.class).newInstance(usbDevice);
            } catch (NoSuchMethodException | IllegalArgumentException | InstantiationException | IllegalAccessException | InvocationTargetException e) {
                throw new RuntimeException(e);
            }
        }
        return null;
    }

    /**
     * 解绑USB监听服务
     */
    public void release() {
        // Android throws IllegalArgumentException if the receiver is no longer registered, so this
        // must run only once per instance.
        this.context.unregisterReceiver(this.receiver);
    }

    /**
     * 关闭端口
     */
    public void close() {
        // Listeners are dropped first, so a detach event that arrives after close() reaches no
        // one.
        listeners.clear();
        try {
            if (usbSerialPortThread != null && usbSerialPortThread.isAlive()) {
                // interrupt() only asks the thread to stop and does not wait for it.
                usbSerialPortThread.interrupt();
            }
            if (this.port == null) {
                return;
            }
            this.port.close();
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    @Override
    public void onNewData(byte[] data) {
        if (listeners.isEmpty()) {
            return;
        }
        // Runs on whichever thread delivers the data; an exception from one listener stops
        // delivery to the ones after it.
        for (IUsbDriverListener listener : listeners) {
            listener.onNewData(data);
        }
    }

    @Override
    public void onUsbConnected(UsbDevice usbDevice) {
        // Only forwards the attach event; it opens nothing. Listeners can call findDriver and open
        // themselves.
        for (IUsbDriverListener listener : listeners) {
            listener.onUsbConnected(usbDevice);
        }
    }

    @Override
    public void onUsbDisconnected() {
        // The port is closed before listeners are told, so they always see it closed. Listeners
        // are kept, unlike in close(). The detach of another device, while the port's own device
        // is still attached, is ignored.
        if (port != null && port.isOpen() && manager.getDeviceList().containsKey(port.getDriver().getDevice().getDeviceName())) {
            return;
        }
        try {
            // The reader is stopped before the port is closed.
            if (usbSerialPortThread != null && usbSerialPortThread.isAlive()) {
                usbSerialPortThread.interrupt();
            }
            // The isOpen check skips a port that is already closed, and a null port when open()
            // was never called.
            if (port != null && port.isOpen()) {
                port.close();
            }
        } catch (IOException e) {
            // A failed close is only printed, so the listeners below are still told about the
            // disconnect.
            e.printStackTrace();
        }
        for (IUsbDriverListener listener : listeners) {
            listener.onUsbDisconnected();
        }
    }
}
