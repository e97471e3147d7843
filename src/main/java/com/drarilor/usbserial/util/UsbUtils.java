/*
 * Splits a USB connection's raw descriptor bytes into one array per descriptor, using each
 * descriptor's leading length byte.
 */
package com.drarilor.usbserial.util;

import android.hardware.usb.UsbDeviceConnection;

import java.util.ArrayList;

public class UsbUtils {

    public static ArrayList<byte[]> getDescriptors(UsbDeviceConnection usbConnection){
        ArrayList<byte[]> descriptors = new ArrayList<>();
        int datalen = 0;
        int descriptorlen = 0;
        int offset = 0;
        byte[] rawDescriptors = usbConnection.getRawDescriptors();

        if (rawDescriptors != null) {
            datalen = rawDescriptors.length;
            while (offset < datalen) {
                // The mask keeps lengths 128 to 255 positive; an 18-byte descriptor followed by a
                // 9-byte one yields two arrays.
                descriptorlen = (rawDescriptors[offset] & 0xFF);
                // A zero length would never advance offset, so parsing stops there.
                if (descriptorlen == 0)
                    break;

                // A length running past the end is clipped to the remaining bytes.
                if (offset + descriptorlen > datalen) {
                    descriptorlen = datalen - offset;
                }
                byte[] descriptor = new byte[descriptorlen];
                System.arraycopy(rawDescriptors, offset, descriptor, 0, descriptorlen);
                descriptors.add(descriptor);
                offset += descriptorlen;
            }
        }
        return descriptors;
    }

    private UsbUtils() {

    }
}
