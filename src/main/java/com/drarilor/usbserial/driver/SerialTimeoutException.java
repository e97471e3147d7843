/*
 * Signals a serial transfer that ran out of time and keeps, in the inherited bytesTransferred
 * field, how many bytes had moved by then.
 */
package com.drarilor.usbserial.driver;

import java.io.InterruptedIOException;

public class SerialTimeoutException extends InterruptedIOException {

    public SerialTimeoutException(String message, int bytesTransferred) {
        super(message);
        this.bytesTransferred = bytesTransferred;
    }
}
