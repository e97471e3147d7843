package com.draronex.dcloud.models;

import java.io.Serializable;

public class ActivateSubscriptionServiceResult implements Serializable {
    public boolean IsOK;

    public boolean needRefreshClientConfig() {
        throw new UnsupportedOperationException();
    }
}
