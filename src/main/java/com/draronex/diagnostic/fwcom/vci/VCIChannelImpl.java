package com.draronex.diagnostic.fwcom.vci;

import android.content.Context;

/**
 * Base of the VCI channels: its name, channel type, VCI type and open state; subclasses open and
 * close the underlying port and post when the channel opened or closed.
 */
public abstract class VCIChannelImpl implements IVCIChannel {
    private final Context context;
    private String name;
    private int channelType;
    private int vciType;
    private boolean state;

    public VCIChannelImpl(Context context) {
        this.context = context;
    }

    public Context getContext() {
        return context;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    @Override
    public int getChannelType() {
        return channelType;
    }

    public void setChannelType(int channelType) {
        this.channelType = channelType;
    }

    public int getVciType() {
        return vciType;
    }

    protected void setVciType(int vciType) {
        this.vciType = vciType;
    }

    public void setState(boolean state) {
        this.state = state;
    }

    public boolean isOpened() {
        return state;
    }

    protected abstract void onOpen() throws Exception;

    protected abstract void onClose();

    public abstract void select();

    public abstract boolean initializeVCI();

    public abstract boolean initializeVCIForDetectingAvailable();

    public boolean isAvailable(boolean detect) {
        throw new UnsupportedOperationException();
    }

    public abstract int read(byte[] buffer);

    public abstract int write(byte[] buffer, int offset, int count);

    protected void postChannelOpened() {
        throw new UnsupportedOperationException();
    }

    protected void postChannelClosed(boolean byUser, Exception e) {
        throw new UnsupportedOperationException();
    }
}
