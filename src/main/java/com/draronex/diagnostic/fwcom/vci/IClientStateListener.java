package com.draronex.diagnostic.fwcom.vci;

/**
 * Told when the device behind a client changes state (result 0: initialised, 1: detached).
 */
public interface IClientStateListener {
    void onDeviceState(int result, Exception e);
}
