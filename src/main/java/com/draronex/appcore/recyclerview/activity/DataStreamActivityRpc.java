package com.draronex.appcore.recyclerview.activity;

/**
 * What the diagnosis tells the data-stream screen: the menu path it went through and the
 * connection state of the VCI.
 */
public final class DataStreamActivityRpc {

    public static boolean lastActionCanBeDispose;

    private DataStreamActivityRpc() {
    }

    public static void addMenu(String menu) {
        throw new UnsupportedOperationException();
    }

    public static void addMenuPath(String path) {
        throw new UnsupportedOperationException();
    }

    public static void removeLastPath() {
        throw new UnsupportedOperationException();
    }

    public static void sendConnectionStatus(int status) {
        throw new UnsupportedOperationException();
    }
}
