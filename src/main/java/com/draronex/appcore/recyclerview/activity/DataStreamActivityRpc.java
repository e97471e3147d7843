package com.draronex.appcore.recyclerview.activity;

import java.util.ArrayList;
import java.util.List;

/**
 * What the diagnosis tells the data-stream screen: the menu path it went through and the
 * connection state of the VCI.
 */
public final class DataStreamActivityRpc {

    public static boolean lastActionCanBeDispose;

    /** The menu titles the diagnosis went through, outermost first. */
    private static final List<String> menuPath = new ArrayList<>();
    /** The last VCI connection state: 0 none, 1 Bluetooth, 2 MVCI/USB, 3 IT app. */
    private static int connectionStatus;

    private DataStreamActivityRpc() {
    }

    public static synchronized void addMenu(String menu) {
        menuPath.add(menu);
    }

    /** A menu title the page went through (an empty one is not kept). */
    public static synchronized void addMenuPath(String path) {
        if (path != null && !path.isEmpty()) {
            menuPath.add(path);
        }
    }

    public static synchronized void removeLastPath() {
        if (!menuPath.isEmpty()) {
            menuPath.remove(menuPath.size() - 1);
        }
    }

    public static synchronized void sendConnectionStatus(int status) {
        connectionStatus = status;
    }
}
