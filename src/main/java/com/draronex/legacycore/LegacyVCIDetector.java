package com.draronex.legacycore;

import com.draronex.diagnostic.fwcom.vci.VCIChannelImpl;

import java.util.List;

/**
 * Looks for a VCI on the legacy channels (Bluetooth, serial, USB, socket) and keeps the channels
 * found available.
 */
public class LegacyVCIDetector {

    public void startDetect() {
        throw new UnsupportedOperationException();
    }

    public void startDetectImmediately() {
        throw new UnsupportedOperationException();
    }

    public void startDetectImmediately(long delayMillis) {
        throw new UnsupportedOperationException();
    }

    /**
     * The Bluetooth channel already found, or null.
     */
    public VCIChannelImpl detectBt() {
        throw new UnsupportedOperationException();
    }

    public List<VCIChannelImpl> getAvailableChannels() {
        throw new UnsupportedOperationException();
    }

    public void pause() {
        throw new UnsupportedOperationException();
    }

    public void resume() {
        throw new UnsupportedOperationException();
    }
}
