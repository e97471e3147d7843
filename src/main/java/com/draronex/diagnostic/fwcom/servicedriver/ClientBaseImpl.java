package com.draronex.diagnostic.fwcom.servicedriver;

import com.draronex.diagnostic.fwcom.ServiceInvokeNotification;

/**
 * Base of the clients of the framework services; each takes parameters of one type and reports
 * notifications of another.
 */
public abstract class ClientBaseImpl<TParameter, TNotification extends ServiceInvokeNotification> {
    private String name;

    public String getName() {
        return name;
    }
}
