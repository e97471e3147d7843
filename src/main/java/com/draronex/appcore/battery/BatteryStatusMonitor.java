package com.draronex.appcore.battery;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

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
    private final ElectricQuantityReceiver receiver = new ElectricQuantityReceiver();
    private volatile BatteryEntity batteryStatus;

    public BatteryStatusMonitor(Context context, IBatteryStatusChangedListener listener) {
        this.context = context;
        this.listener = listener;
    }

    /**
     * ACTION_BATTERY_CHANGED is sticky, so the current state arrives as soon as the receiver is
     * registered; the receiver reports only readings that differ from the last one.
     */
    public void registerBatteryStatusMonitor() {
        receiver.setElectricQuantityListion(batteryEntity -> {
            batteryStatus = batteryEntity;
            if (listener != null) {
                listener.onBatteryStatusChanged(batteryEntity);
            }
        });
        context.registerReceiver(receiver, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
    }

    /**
     * The last status read, or null before the first one.
     */
    public BatteryEntity getBatteryStatus() {
        return batteryStatus;
    }
}
