/*
 * Value object holding a battery percentage and a charging status. It also has a static slot that
 * remembers the last instance saved, so ElectricQuantityReceiver can reuse it when reading a
 * broadcast fails.
 */
package com.draronex.appcore.battery;

import java.io.Serializable;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class BatteryEntity implements Serializable{

    /**
     * 电池状态
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface BatteryState {
    }

    /**
     * ElectricQuantityReceiver sets this to 1 while charging and 0 otherwise.
     */
    @BatteryState
    private int     status;
    private int     measure;

    private static BatteryEntity batteryEntity ;

    /**
     * Stores this instance in the static field, replacing any earlier one; getInstance returns
     * null until this has been called once.
     */
    public void saveBatteryState(){
        this.batteryEntity = this ;
    }

    public static BatteryEntity getInstance(){
        return batteryEntity ;
    }

    public void setMeasure(int measure) {
        this.measure = measure;
    }

    public void setStatus(@BatteryState int status) {
        this.status = status;
    }

    public int getMeasure() {
        return measure;
    }

    public int getStatus() {
        return status;
    }

    @Override
    protected void finalize() throws Throwable {
        super.finalize();
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof BatteryEntity)) return false;
        BatteryEntity b = (BatteryEntity) o;
        return b.getMeasure() == this.getMeasure() && b.getStatus()==this.status ;
    }

    @Override
    public String toString() {
        return "BatteryEntity{" +
                "status=" + status +
                ", measure=" + measure +
                '}';
    }

}
