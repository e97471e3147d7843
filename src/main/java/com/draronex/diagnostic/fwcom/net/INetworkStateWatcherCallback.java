package com.draronex.diagnostic.fwcom.net;

/**
 * Told when the network becomes available or is lost.
 */
public interface INetworkStateWatcherCallback {
    void onNetworkAvailable();

    void onNetworkUnavailable();
}
