package com.peldatix.splash.biz;

import com.draronex.diagnostic.fwcom.io.CompressHelper;
import com.draronex.settings.ApplicationEnvironment;

/**
 * Start page step: fetches the client configuration and reports completion to the listener.
 */
public class ClientConfigController {
    private final ApplicationEnvironment environment;

    public ClientConfigController(ApplicationEnvironment environment) {
        this.environment = environment;
    }

    public void getClientConfig(CompressHelper.OnUnzipProgressListener listener) {
        throw new UnsupportedOperationException();
    }
}
