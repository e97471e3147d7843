package com.draronex.diagnostic.fwcom.servicedriver;

import com.draronex.diagnostic.fwcom.ServiceInvokeNotification;

/**
 * Base of the clients of the framework services; each takes parameters of one type and reports
 * notifications of another.
 */
public abstract class ClientBaseImpl<TParameter, TNotification extends ServiceInvokeNotification> {
    /** A client is known by its class name, e.g. "DownloadServiceClient". */
    private final String name = getClass().getSimpleName();

    public String getName() {
        return name;
    }
}
