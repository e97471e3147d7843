package com.draronex.diagnostic.fwcom.vci;

/**
 * A communication channel to the VCI (vehicle interface).
 */
public interface IVCIChannel {
    int getChannelType();
}
