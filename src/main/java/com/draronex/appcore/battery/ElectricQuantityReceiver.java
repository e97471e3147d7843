/*
 * Turns battery-changed broadcasts into BatteryEntity callbacks. It computes a percentage from
 * level and scale and folds charge status and plug type into a 1/0 charging flag. The listener is
 * called only when either value differs from the last one reported. If handling the broadcast
 * throws, it falls back to reading the capacity straight from BatteryManager and reports that with
 * status 0.
 */
package com.draronex.appcore.battery;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.BatteryManager;
import android.os.Build;

public class ElectricQuantityReceiver extends BroadcastReceiver {

    /** 百分比电量 */
    private int Electricity = -1;
    /**
     * The last reported values start at -1, which no real reading has, so the first broadcast
     * always passes the change check.
     */
    private int BatteryState = -1;

    private IElectricQuantityListion electricQuantityListion ;

    public void setElectricQuantityListion(IElectricQuantityListion electricQuantityListion) {
        this.electricQuantityListion = electricQuantityListion;
    }

    @Override
    public void onReceive(Context context, Intent intent) {

        try {
            String action = intent.getAction();

            if (Intent.ACTION_BATTERY_CHANGED.equals(action)) {
                    /*
                     * level 当前电量 scale 总电量 plugged 充电方式 status 充电状态 voltage 电池电压
                     * temperature 电池温度 health 电池健康度状态
                     */
                int level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
                int scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
                // 获取充电状态
                int mIntstatus = intent.getIntExtra(
                        BatteryManager.EXTRA_STATUS, -1);
                // 获取当前充电方式
                int mIntPlugged = intent.getIntExtra(
                        BatteryManager.EXTRA_PLUGGED, -1);
                // 获取电池健康度
                int mIntHealth = intent.getIntExtra(BatteryManager.EXTRA_HEALTH,
                        -1);

                // For example, level 45 with scale 50 gives 4500 / 50 = 90. A scale of 0 throws
                // ArithmeticException, which sends control to the fallback path below.
                int mIntElectricity = (level * 100) / scale;

                // 充电状态
                boolean isCharging = mIntstatus == BatteryManager.BATTERY_STATUS_CHARGING
                        || mIntstatus == BatteryManager.BATTERY_STATUS_FULL
                        || mIntPlugged == BatteryManager.BATTERY_PLUGGED_AC
                        || mIntPlugged == BatteryManager.BATTERY_PLUGGED_USB
                        || mIntPlugged == BatteryManager.BATTERY_PLUGGED_WIRELESS;

                // 1 = 充电中, 0 = 未充电
                int mBatteryState = isCharging ? 1 : 0;

                // Without a listener the cached values are not updated, so the first broadcast
                // after a listener is attached is always reported.
                if(electricQuantityListion!=null){
                    if(Electricity==mIntElectricity && BatteryState==mBatteryState)
                        return;
                    Electricity=mIntElectricity ;
                    BatteryState=mBatteryState;
                    BatteryEntity batteryEntity = new BatteryEntity();
                    batteryEntity.setMeasure(mIntElectricity);
                    batteryEntity.setStatus(mBatteryState);
                    // The entity is kept in the static slot so the fallback path can reuse it.
                    batteryEntity.saveBatteryState();
                    electricQuantityListion.onCallBackBattery(batteryEntity);
                }
            }
        } catch (Exception e) {

            BatteryManager manager = (BatteryManager) context.getSystemService(Context.BATTERY_SERVICE);

            BatteryEntity batteryEntity = BatteryEntity.getInstance();

            if(batteryEntity==null)
                batteryEntity = new BatteryEntity();

            int mIntElectricity = 0 ;
            // BATTERY_PROPERTY_CAPACITY needs API 21 or later; on older devices, or if the read
            // fails, the measure stays 0.
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                try {
                    mIntElectricity = manager.getIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY);
                }catch (Exception e1){
                }
            }
            // Only the measure is compared here. The saved instance is changed in place, so anyone
            // holding that instance sees the new values.
            if (Electricity==mIntElectricity)
                return ;
            Electricity = mIntElectricity ;

            batteryEntity.setMeasure(mIntElectricity);
            batteryEntity.setStatus(0);
            // On this path the cached measure is updated even when no listener is attached.
            if (electricQuantityListion != null)
                electricQuantityListion.onCallBackBattery(batteryEntity);
        }

    }

}
