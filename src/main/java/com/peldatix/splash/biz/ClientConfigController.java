package com.peldatix.splash.biz;

import com.draronex.diagnostic.fwcom.io.CompressHelper;
import com.draronex.settings.ApplicationEnvironment;
import com.draronex.settings.ClientConfigStorage;

/**
 * Start page step: fetches the client configuration and reports completion to the listener.
 */
public class ClientConfigController {
    private final ApplicationEnvironment environment;

    public ClientConfigController(ApplicationEnvironment environment) {
        this.environment = environment;
    }

    /**
     * Completes once the sync has ended, whatever its outcome, so that the start goes on offline.
     */
    public void getClientConfig(CompressHelper.OnUnzipProgressListener listener) {
        ClientConfigStorage.syncClientConfig(environment, listener::onUnzipCompleted);
    }
}
