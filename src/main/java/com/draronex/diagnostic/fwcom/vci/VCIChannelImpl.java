package com.draronex.diagnostic.fwcom.vci;

import android.content.Context;

/**
 * Base of the VCI channels: its name, channel type and open state; subclasses keep the VCI type,
 * open and close the underlying port and post when the channel opened or closed.
 */
public abstract class VCIChannelImpl implements IVCIChannel {

    /** Told when the channel has opened or closed. */
    public interface IChannelStateListener {
        void onChannelOpened(VCIChannelImpl channel);

        void onChannelClosed(VCIChannelImpl channel, VCIDevice.ChannelCloseReason reason);
    }

    private final Context context;
    private volatile IChannelStateListener stateListener;
    private String name;
    private int channelType;
    private volatile boolean state;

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

    public abstract int getVciType();

    protected abstract void setVciType(int vciType);

    public void setState(boolean state) {
        this.state = state;
    }

    public boolean isOpened() {
        return state;
    }

    public void setChannelStateListener(IChannelStateListener stateListener) {
        this.stateListener = stateListener;
    }

    /**
     * Opens the port (onOpen posts the opening); true when open. A failed open leaves the channel
     * closed.
     */
    public synchronized boolean open() {
        if (isOpened()) {
            return true;
        }
        try {
            onOpen();
            setState(true);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            setState(false);
            return false;
        }
    }

    /**
     * Closes an open channel on the user's behalf and posts the closing.
     */
    public synchronized void close() {
        if (!isOpened()) {
            return;
        }
        onClose();
        postChannelClosed(true, null);
    }

    protected abstract void onOpen() throws Exception;

    protected abstract void onClose();

    public abstract void select();

    public abstract boolean initializeVCI();

    public abstract boolean initializeVCIForDetectingAvailable();

    /**
     * An open channel is available; with detect, the VCI behind it must also answer.
     */
    public boolean isAvailable(boolean detect) {
        if (!isOpened()) {
            return false;
        }
        return !detect || initializeVCIForDetectingAvailable();
    }

    public abstract int read(byte[] buffer);

    public abstract int write(byte[] buffer, int offset, int count);

    /** Marks the channel open and tells the listener. */
    protected void postChannelOpened() {
        setState(true);
        IChannelStateListener listener = stateListener;
        if (listener != null) {
            listener.onChannelOpened(this);
        }
    }

    /** Marks the channel closed and tells the listener why: by the user, or by a failure. */
    protected void postChannelClosed(boolean byUser, Exception e) {
        setState(false);
        IChannelStateListener listener = stateListener;
        if (listener != null) {
            listener.onChannelClosed(this, byUser ? VCIDevice.ChannelCloseReason.USER : VCIDevice.ChannelCloseReason.ERROR);
        }
    }
}
