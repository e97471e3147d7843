/*
 * Wraps Android's Wi-Fi service to switch Wi-Fi, hand out one shared WifiScanner, and join a
 * network by SSID and password. WifiConnect picks its path by Android version: a network request
 * built from a specifier on 10 and later, or a saved configuration watched through broadcasts
 * before that. Both paths send every outcome to report, which lets only the first through, cancels
 * the timeout, drops the receiver and calls the listener given to setOnConnectState. The state of
 * one attempt lives in the shared fields reported and connectReceiver and in the timeout runnable.
 */
package com.draronex.diagnostic.fwcom.wifi;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.net.NetworkRequest;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiNetworkSpecifier;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;

/**
 * Wi-Fi on and off, the scanner, and connecting to a network.
 */
public class WifiManager {
    private static final String TAG = "WifiManager";
    /**
     * Bounds both connect paths: it is the request timeout on Android 10 and later, and the delay
     * of the timeout runnable before that.
     */
    private static final int CONNECT_TIMEOUT_MS = 30000;

    public enum WifiConnectState {
        CONNECTED,
        CONNECTFAIL,
        PASSERROR
    }

    public interface IWifiConnectState {
        void Callback(WifiConnectState state);
    }

    private final Context context;
    private final android.net.wifi.WifiManager wifi;
    /**
     * Bound to the main looper, so the timeout runnable runs on the main thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private IWifiConnectState onConnectState;
    private WifiScanner scanner;
    private BroadcastReceiver connectReceiver;
    /**
     * Set once an outcome has been delivered for the current attempt, and cleared again by
     * WifiConnect.
     */
    private boolean reported;

    public WifiManager(Context context) {
        this.context = context;
        this.wifi = (android.net.wifi.WifiManager) context.getSystemService(Context.WIFI_SERVICE);
    }

    public void setOnConnectState(IWifiConnectState onConnectState) {
        this.onConnectState = onConnectState;
    }

    /**
     * Created lazily; being synchronized, concurrent callers all receive the same instance.
     */
    public synchronized WifiScanner getScanner() {
        if (scanner == null) {
            scanner = new WifiScanner(context);
        }
        return scanner;
    }

    public boolean isWifiEnabled() {
        return wifi != null && wifi.isWifiEnabled();
    }

    /**
     * Apps may no longer switch Wi-Fi themselves from Android 10 on: there the system's Wi-Fi
     * panel opens for the user instead.
     */
    public void enableWifi(boolean enabled) {
        // Returns when the switch succeeded, or on older versions where a false result gets no
        // fallback. Otherwise, from Android 10 on, setWifiEnabled returns false for ordinary apps,
        // so the panel below opens.
        if (wifi.setWifiEnabled(enabled) || Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            return;
        }
        Intent panel = new Intent(Settings.Panel.ACTION_WIFI);
        // Needed because the context may not be an Activity, and starting an activity from such a
        // context requires a new task.
        panel.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(panel);
    }

    /**
     * Connects to the network; the state is reported once: CONNECTED, PASSERROR for a password
     * the network (or, from Android 10 on, the WPA2 rules) refuses, CONNECTFAIL otherwise or after
     * 30 s.
     */
    public void WifiConnect(String ssid, String password) {
        // Cleared before either path starts, so the first outcome of this attempt is delivered.
        reported = false;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            connectBySpecifier(ssid, password);
        } else {
            connectByConfiguration(ssid, password);
        }
    }

    private void connectBySpecifier(String ssid, String password) {
        WifiNetworkSpecifier.Builder specifier = new WifiNetworkSpecifier.Builder().setSsid(ssid);
        // A null or empty password leaves the specifier without a passphrase, which asks for an
        // open network.
        if (!TextUtils.isEmpty(password)) {
            // WPA2 takes a passphrase of 8 to 63 ASCII characters.
            if (password.length() < 8 || password.length() > 63) {
                report(WifiConnectState.PASSERROR);
                return;
            }
            // The builder runs its own passphrase checks beyond length and throws
            // IllegalArgumentException when they fail; that is reported as a password error too.
            try {
                specifier.setWpa2Passphrase(password);
            } catch (IllegalArgumentException e) {
                report(WifiConnectState.PASSERROR);
                return;
            }
        }
        // Removing the internet capability means a network that cannot reach the internet still
        // satisfies the request.
        NetworkRequest request = new NetworkRequest.Builder()
                .addTransportType(NetworkCapabilities.TRANSPORT_WIFI)
                .removeCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
                .setNetworkSpecifier(specifier.build())
                .build();
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With a timeout, onUnavailable fires when no matching network became available within
        // CONNECT_TIMEOUT_MS; onAvailable fires once the system has joined one.
        cm.requestNetwork(request, new ConnectivityManager.NetworkCallback() {
            @Override
            public void onAvailable(Network network) {
                report(WifiConnectState.CONNECTED);
            }

            @Override
            public void onUnavailable() {
                report(WifiConnectState.CONNECTFAIL);
            }
        }, CONNECT_TIMEOUT_MS);
    }

    @SuppressWarnings("deprecation")
    private void connectByConfiguration(final String ssid, String password) {
        WifiConfiguration config = new WifiConfiguration();
        // WifiConfiguration expects an ASCII SSID wrapped in double quotes; an unquoted value
        // would be read as hex.
        config.SSID = "\"" + ssid + "\"";
        if (TextUtils.isEmpty(password)) {
            // No password means an open network, so no key management is allowed.
            config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
        } else {
            // Quoting marks the key as an ASCII passphrase rather than a raw hex key.
            config.preSharedKey = "\"" + password + "\"";
        }
        connectReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent intent) {
                if (android.net.wifi.WifiManager.SUPPLICANT_STATE_CHANGED_ACTION.equals(intent.getAction())) {
                    // Only an authentication error counts here. Other supplicant changes are
                    // ignored, and the return keeps them out of the connected check below.
                    if (intent.getIntExtra(android.net.wifi.WifiManager.EXTRA_SUPPLICANT_ERROR, 0)
                            == android.net.wifi.WifiManager.ERROR_AUTHENTICATING) {
                        report(WifiConnectState.PASSERROR);
                    }
                    return;
                }
                // Reached for network-state broadcasts. Success needs the network connected, the
                // supplicant finished, and the current SSID equal to the quoted requested one, so
                // a link to some other network is not reported as this one.
                NetworkInfo info = intent.getParcelableExtra(android.net.wifi.WifiManager.EXTRA_NETWORK_INFO);
                WifiInfo wifiInfo = wifi.getConnectionInfo();
                if (info != null && info.isConnected() && wifiInfo != null
                        && wifiInfo.getSupplicantState() == SupplicantState.COMPLETED
                        && ("\"" + ssid + "\"").equals(wifiInfo.getSSID())) {
                    report(WifiConnectState.CONNECTED);
                }
            }
        };
        IntentFilter filter = new IntentFilter(android.net.wifi.WifiManager.SUPPLICANT_STATE_CHANGED_ACTION);
        filter.addAction(android.net.wifi.WifiManager.NETWORK_STATE_CHANGED_ACTION);
        // Registered, and the timeout posted, before addNetwork and enableNetwork run, so
        // broadcasts caused by enabling the network are not missed.
        context.registerReceiver(connectReceiver, filter);
        handler.postDelayed(timeout, CONNECT_TIMEOUT_MS);

        int id = wifi.addNetwork(config);
        // addNetwork returns -1 on failure. A failure here is reported at once, and report then
        // removes the receiver and the pending timeout set up above.
        if (id == -1 || !wifi.enableNetwork(id, true)) {
            report(WifiConnectState.CONNECTFAIL);
        }
    }

    /**
     * Kept as a field so that report can remove this exact instance from the handler.
     */
    private final Runnable timeout = new Runnable() {
        @Override
        public void run() {
            report(WifiConnectState.CONNECTFAIL);
        }
    };

    /**
     * Synchronized, and guarded by reported, so a receiver, network callback and timeout racing
     * each other yield exactly one callback per attempt.
     */
    private synchronized void report(WifiConnectState state) {
        if (reported) {
            return;
        }
        reported = true;
        handler.removeCallbacks(timeout);
        if (connectReceiver != null) {
            context.unregisterReceiver(connectReceiver);
            connectReceiver = null;
        }
        Log.d(TAG, "connect state: " + state);
        IWifiConnectState callback = onConnectState;
        if (callback != null) {
            callback.Callback(state);
        }
    }
}
