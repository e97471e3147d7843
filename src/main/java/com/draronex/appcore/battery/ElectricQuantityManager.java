/*
 * Ties battery broadcast reception to the ScheduleMachine lifecycle. Starting registers an
 * ElectricQuantityReceiver for ACTION_BATTERY_CHANGED on the application context. Stopping
 * unregisters it and drops the listener. addEventListener hands the listener on to the receiver,
 * which makes the actual callbacks.
 */
package com.draronex.appcore.battery;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Message;

import com.draronex.appcore.ApplicationContext;
import com.draronex.diagnostic.fwcom.ScheduleMachine;

public class ElectricQuantityManager extends ScheduleMachine {

    private ElectricQuantityReceiver quantityReceiver = new ElectricQuantityReceiver();
    private ApplicationContext applicationContext ;
    private IElectricQuantityListion listener ;
    private Context mContext;
    public ElectricQuantityManager(ApplicationContext applicationContext) {

        this.applicationContext = applicationContext;
        this.mContext           = applicationContext.getContext();

    }

    /**
     * No messages are handled here, because battery updates arrive through the receiver.
     */
    @Override
    protected void handleMessage(Message msg) {

    }

    @Override
    protected void onStart() throws Exception {
        super.onStart();

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(Intent.ACTION_BATTERY_CHANGED);
        // ACTION_BATTERY_CHANGED is a sticky broadcast, so the current battery state is delivered
        // as soon as the receiver is registered.
        mContext.registerReceiver(quantityReceiver, intentFilter);
    }

    /**
     * onStart must have run first, because unregisterReceiver throws IllegalArgumentException for
     * a receiver that is not registered.
     */
    @Override
    protected void onStop() {
        super.onStop();
        if (quantityReceiver != null) {
            mContext.unregisterReceiver(quantityReceiver);
        }
        if (listener!=null){
            this.listener = null ;
        }
    }

    /**
     * 添加获取电池信息事件
     */
    public void addEventListener(IElectricQuantityListion quantityListion){

        this.listener = quantityListion ;
        if(quantityReceiver==null)
            return;
        quantityReceiver.setElectricQuantityListion(quantityListion);
    }
}
