package com.draronex.appcore.network;

/** Watches the network interfaces: traffic speed and signal. */
public class NetworkInterfaceManager {

    /** Told the measured network speed. */
    public interface NetworkSpeedListener {

        void onNetworkSpeed(String networkSpeed);
    }

    public NetworkInterfaceManager isAutoTransfUnit(boolean autoTransfUnit) {
        throw new UnsupportedOperationException();
    }

    public NetworkInterfaceManager setRecycleTime(long recycleTime) {
        throw new UnsupportedOperationException();
    }

    public NetworkInterfaceManager setNetworkSpeedListener(NetworkSpeedListener listener) {
        throw new UnsupportedOperationException();
    }

    public void isStartMonitoring(boolean start) {
        throw new UnsupportedOperationException();
    }

    public void isStartSignalListion(boolean start) {
        throw new UnsupportedOperationException();
    }
}
