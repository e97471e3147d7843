package com.draronex.appcore.battery;

import android.content.Context;

/**
 * Watches the device battery for an activity and reports each change (percentage and charging
 * state, as a {@link BatteryEntity}) to its listener.
 */
public class BatteryStatusMonitor {

    public interface IBatteryStatusChangedListener {
        void onBatteryStatusChanged(BatteryEntity batteryStatus);
    }

    private final Context context;
    private final IBatteryStatusChangedListener listener;

    public BatteryStatusMonitor(Context context, IBatteryStatusChangedListener listener) {
        this.context = context;
        this.listener = listener;
    }

    public void registerBatteryStatusMonitor() {
        throw new UnsupportedOperationException();
    }

    /**
     * The last status read, or null before the first one.
     */
    public BatteryEntity getBatteryStatus() {
        throw new UnsupportedOperationException();
    }
}
