/*
 * Buffers bytes pushed in from GATT callbacks and hands them out one at a time as an InputStream.
 * The buffer is linear: write appends at currentWritePos, read consumes from currentReadPos, and
 * both return to zero only once the reader catches up. When empty, read asks the GATT connection
 * to read the characteristic and returns -1 at once; the reply arrives later through write.
 */
package com.draronex.diagnostic.fwcom.bt;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;

import java.io.IOException;
import java.io.InputStream;
import java.util.UUID;

public class BLEInputStream extends InputStream {
    private static final int BUFFER_SIZE = 1024;
    private byte[] buffer = new byte[BUFFER_SIZE];

    private Object syncroot = new Object();

    private int currentReadPos = 0;
    private int currentWritePos = 0;

    private BluetoothGattService gattService;
    private BluetoothGattCharacteristic gattCharacteristic;

    private BluetoothGatt mGatt;

    public BLEInputStream(BluetoothGatt gatt, String serviceUUID, String readGattCharacteristic) {
        mGatt = gatt;
        gattService = mGatt.getService(UUID.fromString(serviceUUID));
        gattCharacteristic = gattService.getCharacteristic(UUID.fromString(readGattCharacteristic));
    }

    public BLEInputStream(BluetoothGatt gatt, BluetoothGattService gattService,
                   BluetoothGattCharacteristic readGattCharacteristic) {
        mGatt = gatt;
        this.gattService = gattService;
        this.gattCharacteristic = readGattCharacteristic;
    }

    @Override
    public int read() throws IOException {
        synchronized (syncroot) {
            if (currentReadPos < currentWritePos && currentReadPos < buffer.length) {
                // Masking yields 0 to 255, e.g. byte -2 becomes 254, so a data byte is never
                // confused with -1.
                int value = buffer[currentReadPos++] & 0xFF;
                // Resetting when drained makes all 1024 bytes writable again; until then space
                // already read stays unused.
                if (currentReadPos == currentWritePos) {
                    currentReadPos = 0;
                    currentWritePos = 0;
                }

                return value;
            } else if (currentReadPos == currentWritePos) {
                if (gattService != null && gattCharacteristic != null) {
                    mGatt.readCharacteristic(gattCharacteristic);
                }
            }
        }
        return -1;
    }

    /**
     * 从低层读取到数据后，调用此接口写入
     */
    public boolean write(byte[] data, int length) {
        synchronized (syncroot) {
            // All or nothing: with currentWritePos at 1000, a 30-byte chunk needs 1030 > 1024, so
            // it is refused and no byte is copied.
            if (currentWritePos + length <= buffer.length) {
                for (int i = 0; i < length; i++) {
                    buffer[currentWritePos++] = data[i];
                }
            } else {
                return false;
            }
        }

        return true;
    }

    @Override
    public int available() throws IOException {
        synchronized (syncroot) {
            return currentWritePos - currentReadPos;
        }
    }
}
