package com.draronex.legacycore;

import android.content.Context;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.util.Log;

import com.draronex.diagnostic.fwcom.usb.UsbDeviceProvider;

import java.util.Arrays;

/**
 * The KC501 USB VCI on Android's USB host API: a CDC-ACM serial port (a bulk IN and a bulk OUT
 * endpoint on its data interface, line settings on its control interface).
 */
public class KC501DeviceEx {
    private static final String TAG = "KC501DeviceEx";
    /** The KC501's USB vendor and product id. */
    public static final int VENDOR_ID = 0x28E9;
    public static final int PRODUCT_ID = 0x018A;
    private static final int DEFAULT_TIMEOUT = 100;
    /** CDC-ACM class requests. */
    private static final int REQUEST_TYPE_CLASS_OUT = 0x21;
    private static final int SET_LINE_CODING = 0x20;
    private static final int SET_CONTROL_LINE_STATE = 0x22;

    private final UsbDeviceProvider provider;
    private final UsbDevice usbDevice;
    private UsbDeviceConnection connection;
    private UsbInterface controlInterface;
    private UsbInterface dataInterface;
    private UsbEndpoint endpointIn;
    private UsbEndpoint endpointOut;

    public KC501DeviceEx(UsbDeviceProvider provider, UsbDevice usbDevice) {
        this.provider = provider;
        this.usbDevice = usbDevice;
    }

    /**
     * A provider that reports KC501 devices only.
     */
    public static UsbDeviceProvider getKC501Provider(Context context) {
        return new UsbDeviceProvider(context).addFilter(VENDOR_ID, PRODUCT_ID);
    }

    /**
     * Opens the device and claims the interface that holds the bulk endpoints; false when the
     * device cannot be opened or has no such interface.
     */
    public synchronized boolean start() {
        if (connection != null) {
            return true;
        }
        for (int i = 0; i < usbDevice.getInterfaceCount(); i++) {
            UsbInterface usbInterface = usbDevice.getInterface(i);
            if (usbInterface.getInterfaceClass() == UsbConstants.USB_CLASS_COMM && controlInterface == null) {
                controlInterface = usbInterface;
            }
            UsbEndpoint in = null;
            UsbEndpoint out = null;
            for (int e = 0; e < usbInterface.getEndpointCount(); e++) {
                UsbEndpoint endpoint = usbInterface.getEndpoint(e);
                if (endpoint.getType() != UsbConstants.USB_ENDPOINT_XFER_BULK) {
                    continue;
                }
                if (endpoint.getDirection() == UsbConstants.USB_DIR_IN) {
                    in = endpoint;
                } else {
                    out = endpoint;
                }
            }
            if (in != null && out != null && dataInterface == null) {
                dataInterface = usbInterface;
                endpointIn = in;
                endpointOut = out;
            }
        }
        if (dataInterface == null) {
            Log.e(TAG, "no bulk interface on " + usbDevice.getDeviceName());
            return false;
        }
        UsbDeviceConnection opened = provider.getUsbManager().openDevice(usbDevice);
        if (opened == null) {
            Log.e(TAG, "cannot open " + usbDevice.getDeviceName());
            return false;
        }
        if (!opened.claimInterface(dataInterface, true)) {
            opened.close();
            Log.e(TAG, "cannot claim the data interface");
            return false;
        }
        connection = opened;
        return true;
    }

    public synchronized void stop() {
        if (connection == null) {
            return;
        }
        connection.releaseInterface(dataInterface);
        connection.close();
        connection = null;
    }

    /**
     * Sets the line to baudRate, 8 data bits, no parity, 1 stop bit, and raises DTR and RTS.
     */
    public boolean initDevice(int baudRate) {
        UsbDeviceConnection c = connection;
        if (c == null) {
            return false;
        }
        int index = controlInterface != null ? controlInterface.getId() : dataInterface.getId();
        byte[] lineCoding = {(byte) baudRate, (byte) (baudRate >> 8), (byte) (baudRate >> 16),
                (byte) (baudRate >> 24), 0, 0, 8};
        if (c.controlTransfer(REQUEST_TYPE_CLASS_OUT, SET_LINE_CODING, 0, index, lineCoding,
                lineCoding.length, 1000) < 0) {
            return false;
        }
        return c.controlTransfer(REQUEST_TYPE_CLASS_OUT, SET_CONTROL_LINE_STATE, 0x03, index, null, 0, 1000) >= 0;
    }

    /**
     * Drops what the VCI sent before the line was set up (up to 32 packets), so the first read
     * is a reply.
     */
    public void ini8x() {
        byte[] buffer = new byte[maxPacketSize()];
        for (int i = 0; i < 32 && read(buffer, 0, buffer.length, 10) > 0; i++) {
            Log.d(TAG, "dropped stale input");
        }
    }

    public int read(byte[] buffer, int offset, int length) {
        return read(buffer, offset, length, DEFAULT_TIMEOUT);
    }

    /**
     * The number of bytes read, or -1 when nothing came within timeout ms or the device is
     * closed.
     */
    public int read(byte[] buffer, int offset, int length, int timeout) {
        UsbDeviceConnection c = connection;
        if (c == null) {
            return -1;
        }
        return c.bulkTransfer(endpointIn, buffer, offset, length, timeout);
    }

    /**
     * One packet as read, empty when nothing came.
     */
    public byte[] read() {
        byte[] buffer = new byte[maxPacketSize()];
        int count = read(buffer, 0, buffer.length);
        return count > 0 ? Arrays.copyOf(buffer, count) : new byte[0];
    }

    /**
     * Sends the bytes, in as many transfers as it takes; false when one fails.
     */
    public boolean write(byte[] buffer, int offset, int length, int timeout) {
        UsbDeviceConnection c = connection;
        if (c == null) {
            return false;
        }
        int end = offset + length;
        while (offset < end) {
            int count = c.bulkTransfer(endpointOut, buffer, offset, end - offset, timeout);
            if (count <= 0) {
                return false;
            }
            offset += count;
        }
        return true;
    }

    private int maxPacketSize() {
        return endpointIn != null ? endpointIn.getMaxPacketSize() : 64;
    }
}
