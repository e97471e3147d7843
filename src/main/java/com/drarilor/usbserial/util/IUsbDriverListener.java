/*
 * Callbacks for USB attach, detach and bytes read from a serial port.
 */
package com.drarilor.usbserial.util;

import android.hardware.usb.UsbDevice;

public interface IUsbDriverListener {
    void onUsbConnected(UsbDevice device);
    void onUsbDisconnected();

    void onNewData(byte[] bytes);
}
