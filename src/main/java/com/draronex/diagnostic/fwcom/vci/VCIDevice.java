package com.draronex.diagnostic.fwcom.vci;

/**
 * The VCI (vehicle interface) in use: its serial number and the channel it is reached through.
 */
public class VCIDevice {

    /**
     * Why a channel was closed, as reported to the channel listeners.
     */
    public enum ChannelCloseReason {
        /** Closed on request. */
        USER,
        /** Lost or failed. */
        ERROR
    }

    private final String serialNo;
    private final IVCIChannel channel;

    public VCIDevice(String serialNo, IVCIChannel channel) {
        this.serialNo = serialNo;
        this.channel = channel;
    }

    public String getSerialNo() {
        return serialNo;
    }

    public IVCIChannel getChannel() {
        return channel;
    }
}
