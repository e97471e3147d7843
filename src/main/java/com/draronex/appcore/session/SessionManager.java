package com.draronex.appcore.session;

import android.text.TextUtils;
import android.util.Log;

import com.draronex.appcore.ApplicationContext;
import com.draronex.appcore.IApplicationContextCallback;
import com.draronex.dcloud.NetPadCloudAuthService;
import com.draronex.dcloud.models.LoginParameter;
import com.draronex.dcloud.models.LoginServiceResult;
import com.draronex.dcloud.models.OperatingResult;
import com.draronex.diagnostic.fwcom.DeviceCompat;
import com.draronex.settings.ApplicationEnvironment;
import com.draronex.settings.UserProfile;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * The user's cloud session: login, the current login result and its session id.
 * <p>
 * A login runs in the background, one at a time, and ends with loginCompleted on the kernel's
 * listeners: login() reuses a session the cloud already handed out, forceLogin() always signs in
 * again. Offline, or when the cloud cannot be reached, the listeners get null and the session
 * stays as it was.
 */
public class SessionManager {
    private static final String TAG = "SessionManager";

    /** One login at a time; the thread ends when idle. */
    private final ThreadPoolExecutor worker = new ThreadPoolExecutor(1, 1, 30, TimeUnit.SECONDS,
            new LinkedBlockingQueue<Runnable>(), runnable -> {
                Thread thread = new Thread(runnable, TAG);
                thread.setDaemon(true);
                return thread;
            });

    public SessionManager() {
        worker.allowCoreThreadTimeOut(true);
    }
    private volatile OperatingResult<LoginServiceResult> currentSession;

    public void login() {
        worker.execute(() -> signIn(false));
    }

    public void forceLogin() {
        worker.execute(() -> signIn(true));
    }

    /** The last answer of the cloud's sign-in, null before the first one. */
    public OperatingResult<LoginServiceResult> getCurrentSession() {
        return currentSession;
    }

    public String getSessionID() {
        OperatingResult<LoginServiceResult> session = currentSession;
        return session == null || session.Result == null ? null : session.Result.SessionID;
    }

    /**
     * Whether the account's authorization has run out; without a signed-in session there is no
     * authorization, which counts as expired.
     */
    public boolean isAuthorizationExpires() {
        OperatingResult<LoginServiceResult> session = currentSession;
        if (!isSignedIn(session)) {
            return true;
        }
        return session.Result.isAuthorizationExpires();
    }

    private static boolean isSignedIn(OperatingResult<LoginServiceResult> session) {
        return session != null && session.isSuccess() && session.Result != null
                && !TextUtils.isEmpty(session.Result.SessionID);
    }

    private void signIn(boolean force) {
        ApplicationContext kernel = ApplicationContext.getApplicationContext();
        if (kernel == null) {
            return;
        }
        OperatingResult<LoginServiceResult> session = currentSession;
        if (!force && isSignedIn(session)) {
            report(kernel, session);
            return;
        }
        ApplicationEnvironment environment = kernel.getEnvironmentBuilder().getEnvironment();
        if (!environment.isNetworkAvailable()) {
            // Offline there is nothing to sign in to: the session stays as it is.
            report(kernel, null);
            return;
        }
        UserProfile user = environment.getSettings().getUserProfile();
        LoginParameter parameter = new LoginParameter();
        parameter.SerialNo = user.getSerialNo();
        parameter.ClientID = user.getDeviceID();
        parameter.CultureInfo = user.getCulture();
        parameter.ProductID = DeviceCompat.getApplicationModel(kernel.getContext());
        parameter.AppVersion = environment.getAppVersion();
        parameter.UIVersion = environment.getUiVersionName();
        parameter.SessionID = session == null || session.Result == null ? null : session.Result.SessionID;

        String serviceUri = environment.getSettings().getModelProfile().getCloudPadServiceUri();
        OperatingResult<LoginServiceResult> result = new NetPadCloudAuthService(serviceUri).login(parameter);
        Log.i(TAG, "login result: " + (result == null ? "none" : String.valueOf(result.ErrorCode)));
        if (result != null) {
            currentSession = result;
        }
        report(kernel, result);
    }

    private static void report(ApplicationContext kernel, OperatingResult<LoginServiceResult> result) {
        for (IApplicationContextCallback listener : kernel.getApplicationContextListeners()) {
            listener.loginCompleted(result);
        }
    }
}
