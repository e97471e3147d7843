package com.draronex.legacycore;

import android.content.Context;
import android.hardware.usb.UsbDevice;

import com.draronex.diagnostic.fwcom.usb.UsbDeviceProvider;

/**
 * The KC501 USB VCI on Android's USB host API.
 */
public class KC501DeviceEx {
    private final UsbDeviceProvider provider;
    private final UsbDevice usbDevice;

    public KC501DeviceEx(UsbDeviceProvider provider, UsbDevice usbDevice) {
        this.provider = provider;
        this.usbDevice = usbDevice;
    }

    /**
     * A provider that reports KC501 devices only.
     */
    public static UsbDeviceProvider getKC501Provider(Context context) {
        throw new UnsupportedOperationException();
    }

    public boolean start() {
        throw new UnsupportedOperationException();
    }

    public void stop() {
        throw new UnsupportedOperationException();
    }

    public boolean initDevice(int baudRate) {
        throw new UnsupportedOperationException();
    }

    public void ini8x() {
        throw new UnsupportedOperationException();
    }

    public int read(byte[] buffer, int offset, int length) {
        throw new UnsupportedOperationException();
    }

    public int read(byte[] buffer, int offset, int length, int timeout) {
        throw new UnsupportedOperationException();
    }

    public byte[] read() {
        throw new UnsupportedOperationException();
    }

    public boolean write(byte[] buffer, int offset, int length, int timeout) {
        throw new UnsupportedOperationException();
    }
}
