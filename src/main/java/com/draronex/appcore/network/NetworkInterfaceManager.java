package com.draronex.appcore.network;

import android.net.TrafficStats;
import android.os.Handler;
import android.os.HandlerThread;

import java.util.Locale;

/**
 * Watches the network interfaces: the download speed of the whole device (measured from the
 * traffic counters every recycle time and told to the speed listener).
 */
public class NetworkInterfaceManager {

    /** Told the measured network speed. */
    public interface NetworkSpeedListener {

        void onNetworkSpeed(String networkSpeed);
    }

    private volatile boolean autoTransfUnit;
    private volatile long recycleTime = 1000L;
    private volatile NetworkSpeedListener speedListener;
    private Handler monitor;
    private long lastBytes;
    private long lastTime;

    /** Whether the speed is told in the unit that fits it (B/s, KB/s, MB/s) or always in KB/s. */
    public NetworkInterfaceManager isAutoTransfUnit(boolean autoTransfUnit) {
        this.autoTransfUnit = autoTransfUnit;
        return this;
    }

    /** How often, in milliseconds, the speed is measured and told. */
    public NetworkInterfaceManager setRecycleTime(long recycleTime) {
        this.recycleTime = recycleTime > 0 ? recycleTime : 1000L;
        return this;
    }

    public NetworkInterfaceManager setNetworkSpeedListener(NetworkSpeedListener listener) {
        this.speedListener = listener;
        return this;
    }

    /** Starts (once) or stops measuring the speed. */
    public synchronized void isStartMonitoring(boolean start) {
        if (!start) {
            if (monitor != null) {
                monitor.getLooper().quit();
                monitor = null;
            }
            return;
        }
        if (monitor != null) {
            return;
        }
        HandlerThread thread = new HandlerThread("network-speed");
        thread.start();
        monitor = new Handler(thread.getLooper());
        lastBytes = totalRxBytes();
        lastTime = System.currentTimeMillis();
        final Handler handler = monitor;
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                measure();
                handler.postDelayed(this, recycleTime);
            }
        }, recycleTime);
    }

    private void measure() {
        long bytes = totalRxBytes();
        long now = System.currentTimeMillis();
        long elapsed = Math.max(now - lastTime, 1);
        long bytesPerSecond = Math.max(bytes - lastBytes, 0) * 1000 / elapsed;
        lastBytes = bytes;
        lastTime = now;
        NetworkSpeedListener listener = speedListener;
        if (listener != null) {
            listener.onNetworkSpeed(format(bytesPerSecond));
        }
    }

    private String format(long bytesPerSecond) {
        if (!autoTransfUnit) {
            return String.format(Locale.ENGLISH, "%.1f KB/s", bytesPerSecond / 1024.0);
        }
        if (bytesPerSecond < 1024) {
            return bytesPerSecond + " B/s";
        }
        if (bytesPerSecond < 1024 * 1024) {
            return String.format(Locale.ENGLISH, "%.1f KB/s", bytesPerSecond / 1024.0);
        }
        return String.format(Locale.ENGLISH, "%.1f MB/s", bytesPerSecond / (1024.0 * 1024.0));
    }

    private static long totalRxBytes() {
        long bytes = TrafficStats.getTotalRxBytes();
        return bytes == TrafficStats.UNSUPPORTED ? 0 : bytes;
    }

    /** Nothing in the app reads the mobile signal, so it is not watched: nothing to start or stop. */
    public void isStartSignalListion(boolean start) {
    }
}
