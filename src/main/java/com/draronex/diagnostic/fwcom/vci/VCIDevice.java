package com.draronex.diagnostic.fwcom.vci;

/**
 * The VCI (vehicle interface) in use: its serial number and the channel it is reached through.
 */
public class VCIDevice {

    /**
     * Why a channel was closed, as reported to the channel listeners.
     */
    public enum ChannelCloseReason {
    }

    private String serialNo;
    private IVCIChannel channel;

    public String getSerialNo() {
        return serialNo;
    }

    public IVCIChannel getChannel() {
        return channel;
    }
}
