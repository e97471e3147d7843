package com.draronex.settings;

/**
 * The client configuration that the cloud hands this device.
 */
public final class ClientConfigStorage {
    /** The configuration last synced in this process; null until a sync. */
    private static String cache;

    private ClientConfigStorage() {
    }

    /**
     * Fetches the configuration from the cloud, stores it and then runs onSynced.
     */
    public static void syncClientConfig(ApplicationEnvironment environment, Runnable onSynced) {
        throw new UnsupportedOperationException();
    }

    public static synchronized void clearClientConfigCache() {
        cache = null;
    }
}
