package com.draronex.legacycore;

import android.content.Context;
import android.text.TextUtils;

import com.draronex.appcore.ApplicationContext;
import com.draronex.appcore.IApplicationContextCallback;
import com.draronex.diagnostic.fwcom.ContextHolder;
import com.draronex.diagnostic.fwcom.usb.UsbDeviceProvider;
import com.draronex.diagnostic.fwcom.vci.VCIChannelImpl;
import com.draronex.diagnostic.fwcom.vci.VCIDevice;
import com.draronex.settings.ApplicationSettings;
import com.draronex.settings.UserProfile;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

/**
 * Looks for a VCI on the legacy channels (Bluetooth, serial, USB, socket) and keeps the channels
 * found available. A detection opens the USB channel when a USB VCI is attached and the Bluetooth
 * channel of the user's last Bluetooth device; each channel that opens or closes is reported to the
 * application context's listeners.
 */
public class LegacyVCIDetector {

    private static final long DETECT_PERIOD_MS = 5000;

    private final List<VCIChannelImpl> availableChannels = new CopyOnWriteArrayList<>();
    private final ScheduledExecutorService executor = Executors.newSingleThreadScheduledExecutor(r -> {
        Thread thread = new Thread(r, "vci-detector");
        thread.setDaemon(true);
        return thread;
    });
    private ScheduledFuture<?> periodicDetection;
    private volatile boolean paused;

    private final VCIChannelImpl.IChannelStateListener channelListener = new VCIChannelImpl.IChannelStateListener() {
        @Override
        public void onChannelOpened(VCIChannelImpl channel) {
            if (!availableChannels.contains(channel)) {
                availableChannels.add(channel);
            }
            for (IApplicationContextCallback listener : listeners()) {
                listener.onChannelOpened(channel);
            }
        }

        @Override
        public void onChannelClosed(VCIChannelImpl channel, VCIDevice.ChannelCloseReason reason) {
            availableChannels.remove(channel);
            for (IApplicationContextCallback listener : listeners()) {
                listener.onChannelClosed(channel, reason);
            }
        }
    };

    /**
     * Detects now and then every few seconds until paused.
     */
    public synchronized void startDetect() {
        if (periodicDetection == null || periodicDetection.isDone()) {
            periodicDetection = executor.scheduleWithFixedDelay(this::detectIfRunning, 0, DETECT_PERIOD_MS, TimeUnit.MILLISECONDS);
        }
    }

    public void startDetectImmediately() {
        startDetectImmediately(0);
    }

    /**
     * One detection after the delay, whether paused or not.
     */
    public void startDetectImmediately(long delayMillis) {
        executor.schedule(this::detect, delayMillis, TimeUnit.MILLISECONDS);
    }

    /**
     * The Bluetooth channel already found, or null.
     */
    public VCIChannelImpl detectBt() {
        for (VCIChannelImpl channel : availableChannels) {
            if (channel instanceof BluetoothLegacyVCIChannel) {
                return channel;
            }
        }
        return null;
    }

    public List<VCIChannelImpl> getAvailableChannels() {
        return new ArrayList<>(availableChannels);
    }

    /**
     * Selects the first open channel, detecting once when none is open and waiting up to
     * timeoutMs for it; null when no VCI is there.
     */
    public VCIChannelImpl selectChannel(long timeoutMs) {
        if (availableChannels.isEmpty()) {
            startDetectImmediately();
            long deadline = System.currentTimeMillis() + timeoutMs;
            while (availableChannels.isEmpty() && System.currentTimeMillis() < deadline) {
                try {
                    Thread.sleep(50);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                    return null;
                }
            }
        }
        List<VCIChannelImpl> channels = getAvailableChannels();
        if (channels.isEmpty()) {
            return null;
        }
        channels.get(0).select();
        return channels.get(0);
    }

    public void pause() {
        paused = true;
    }

    public void resume() {
        paused = false;
    }

    private void detectIfRunning() {
        if (!paused) {
            detect();
        }
    }

    /**
     * Opens the channels that are not open yet; a Bluetooth channel of a device that is no longer
     * the user's last one is closed first.
     */
    synchronized void detect() {
        try {
            Context context = ContextHolder.getContext();
            // The USB device manager watches for the USB VCI once started; it is started here
            // (unless already watching), before the USB channel is looked for.
            UsbDeviceProvider usb = UsbDeviceManager.getInstance().getUsbDeviceProvider();
            if (usb == null || !usb.isRunning()) {
                UsbDeviceManager.getInstance().init(context);
            }
            if (!hasChannel(USBLegacyVCIChannel.class) && UsbDeviceManager.getInstance().isUsbChannelReady()) {
                open(new USBLegacyVCIChannel(context, USBLegacyVCIChannel.channelName));
            }
            String mac = lastBluetoothMac(context);
            VCIChannelImpl bt = detectBt();
            if (bt != null && !TextUtils.equals(bt.getName(), mac)) {
                bt.close();
                bt = null;
            }
            if (bt == null && !TextUtils.isEmpty(mac)) {
                open(new BluetoothLegacyVCIChannel(context, mac));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void open(VCIChannelImpl channel) {
        channel.setChannelStateListener(channelListener);
        channel.open();
    }

    private boolean hasChannel(Class<? extends VCIChannelImpl> type) {
        for (VCIChannelImpl channel : availableChannels) {
            if (type.isInstance(channel)) {
                return true;
            }
        }
        return false;
    }

    private static String lastBluetoothMac(Context context) {
        UserProfile.FavouriteBluetoothDevice device = ApplicationSettings.getInstance(context).getUserProfile().getLastBluetoothDevice();
        return device == null ? null : device.getMac();
    }

    private static List<IApplicationContextCallback> listeners() {
        ApplicationContext applicationContext = ApplicationContext.getApplicationContext();
        return applicationContext == null ? new ArrayList<>() : applicationContext.getApplicationContextListeners();
    }
}
