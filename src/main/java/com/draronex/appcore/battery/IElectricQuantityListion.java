/*
 * Callback that receives each changed battery reading from ElectricQuantityReceiver.
 */
package com.draronex.appcore.battery;

public interface IElectricQuantityListion {

    void onCallBackBattery(BatteryEntity batteryEntity);

}
