package com.draronex.appcore.session;

import com.draronex.dcloud.models.LoginServiceResult;
import com.draronex.dcloud.models.OperatingResult;

/** The user's cloud session: login, the current login result and its session id. */
public class SessionManager {

    public void login() {
        throw new UnsupportedOperationException();
    }

    public void forceLogin() {
        throw new UnsupportedOperationException();
    }

    public OperatingResult<LoginServiceResult> getCurrentSession() {
        throw new UnsupportedOperationException();
    }

    public String getSessionID() {
        throw new UnsupportedOperationException();
    }

    public boolean isAuthorizationExpires() {
        throw new UnsupportedOperationException();
    }
}
