/*
 * Creates the process's environment once, lazily, and from then on keeps a connectivity broadcast
 * receiver registered that compares each broadcast against the last known network state and calls
 * the callbacks only when that state flips. Building also installs the new settings as the shared
 * ApplicationSettings instance, so later readers of the settings see the same object the
 * environment holds.
 */
package com.draronex.settings;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Build;

import com.draronex.diagnostic.fwcom.net.INetworkStateWatcherCallback;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Builds the one environment of the process and watches the network state for it, telling the
 * listeners when the network comes or goes.
 */
public class ApplicationEnvironmentBuilder {
    private volatile Context context;
    /**
     * Null until the first buildEnvironment; the receiver dereferences it and is registered only
     * after it is assigned.
     */
    private ApplicationEnvironment environment;
    private final CopyOnWriteArrayList<INetworkStateWatcherCallback> networkStateListeners = new CopyOnWriteArrayList<>();
    private BroadcastReceiver networkStateReceiver;
    /**
     * Unregistering must use this same context, not the context field, which setContext may have
     * replaced.
     */
    private Context receiverContext;
    /**
     * Last reported state, seeded at registration so the first broadcast reports only a real
     * change; guarded by this.
     */
    private boolean networkAvailable;

    public ApplicationEnvironmentBuilder(Context context) {
        this.context = context;
    }

    /**
     * Builds the environment on the first call, with settings that read the profile file afresh
     * and become the process's {@link ApplicationSettings#getInstance}; later calls return it.
     */
    public synchronized ApplicationEnvironment buildEnvironment() {
        if (environment == null) {
            ApplicationSettings settings = new ApplicationSettings(context);
            // Replaces any settings made earlier by getInstance; the new object loads the profile
            // file on its own first use.
            ApplicationSettings.setInstance(settings);
            environment = new ApplicationEnvironment(context, settings);
            startWatchNetworkState();
        }
        return environment;
    }

    /**
     * The same environment as {@link #buildEnvironment()}.
     */
    public ApplicationEnvironment getEnvironment() {
        return buildEnvironment();
    }

    public synchronized void setContext(Context context) {
        this.context = context;
        if (environment != null) {
            environment.setContext(context);
        }
    }

    public void addNetworkStateListener(INetworkStateWatcherCallback listener) {
        if (listener != null) {
            networkStateListeners.addIfAbsent(listener);
        }
    }

    public synchronized void stopWatchNetworkState() {
        if (networkStateReceiver != null) {
            receiverContext.unregisterReceiver(networkStateReceiver);
            networkStateReceiver = null;
        }
    }

    private void startWatchNetworkState() {
        if (networkStateReceiver != null) {
            return;
        }
        // The application context outlives activities, so the receiver is not tied to the context
        // passed in; that context is used only when it has none.
        Context application = context.getApplicationContext();
        receiverContext = application != null ? application : context;
        networkAvailable = environment.isNetworkAvailable();
        networkStateReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                onNetworkStateChanged();
            }
        };
        IntentFilter filter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
        // From Android 13 a runtime receiver must declare whether other apps may send to it; this
        // one takes only the system's and the app's own broadcasts.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            receiverContext.registerReceiver(networkStateReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            receiverContext.registerReceiver(networkStateReceiver, filter);
        }
    }

    private void onNetworkStateChanged() {
        // Queried outside the lock, then compared and stored under it, so two concurrent
        // broadcasts notify once per change; listeners run after the lock is released.
        boolean available = environment.isNetworkAvailable();
        synchronized (this) {
            if (available == networkAvailable) {
                return;
            }
            networkAvailable = available;
        }
        for (INetworkStateWatcherCallback listener : networkStateListeners) {
            if (available) {
                listener.onNetworkAvailable();
            } else {
                listener.onNetworkUnavailable();
            }
        }
    }
}
