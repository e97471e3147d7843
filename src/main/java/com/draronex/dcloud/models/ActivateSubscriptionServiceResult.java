package com.draronex.dcloud.models;

import java.io.Serializable;

public class ActivateSubscriptionServiceResult implements Serializable {
    public boolean IsOK;

    /** An activated subscription changes what the client may use: its configuration is fetched again. */
    public boolean needRefreshClientConfig() {
        return IsOK;
    }
}
