/*
 * Runs a background read loop that pulls bytes from an open UsbSerialPort and hands each non-empty
 * chunk to a listener as a freshly sized array. The loop ends on interrupt, when the port reports
 * closed, or on the first IOException. Callbacks run on this thread, not the UI thread.
 */
package com.drarilor.usbserial.util;

import android.util.Log;

import com.drarilor.usbserial.driver.UsbSerialPort;

import java.io.IOException;

public class UsbSerialPortThread extends Thread implements Runnable {

    private static final String TAG = "UsbSerialPort";
    private UsbSerialPort port;
    private IUsbDriverListener listener;
    private static final int TIMEOUT = 3000;
    private static final int READBUFFERSIZE = 2048;
    private byte[] BUFFER = new byte[READBUFFERSIZE];


    public UsbSerialPortThread(UsbSerialPort port, IUsbDriverListener listener) {
        this.port = port;
        this.listener = listener;
    }

    @Override
    public void run() {
        super.run();
        byte[] obdData;
        int len = 0;
        Log.d(TAG, "UsbSerial start read........ ");
        // An interrupt is only seen between reads, after the current read call has returned.
        while (!this.isInterrupted()) {
            if (!port.isOpen()) {
                break;
            }
            try {
                len = port.read(BUFFER, TIMEOUT);
                if (len <= 0)
                    continue;
                // Copying exactly len bytes lets the listener keep the data while BUFFER is reused
                // by the next read: a 5-byte read gives a 5-byte array.
                obdData = new byte[len];
                System.arraycopy(BUFFER, 0, obdData, 0, len);
                if (this.listener != null) {
                    this.listener.onNewData(obdData);
                }
            } catch (IOException e) {
                e.printStackTrace();
                break;
            }
        }
        Log.d(TAG, "UsbSerial finish read........ ");
    }
}
