/*
 * A serial driver tied to one USB device, which hands out the serial ports that device offers.
 */
package com.drarilor.usbserial.driver;

import android.hardware.usb.UsbDevice;

import java.util.List;

public interface UsbSerialDriver {

    UsbDevice getDevice();

    List<UsbSerialPort> getPorts();
}
