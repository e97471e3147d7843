/*
 * Fans USB attach and detach broadcasts out to every registered IUsbDriverListener, in
 * registration order. Attach passes along the device carried in the intent, while detach calls
 * onUsbDisconnected with no device.
 */
package com.drarilor.usbserial.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;

import java.util.ArrayList;

public class UsbConnectionReceiver extends BroadcastReceiver {

    private ArrayList<IUsbDriverListener> listeners = new ArrayList<>();

    public void addUsbDriverStateListener(IUsbDriverListener listener){
        // Membership is tested with equals, so registering the same listener twice still yields
        // one callback per event.
        if (listeners.contains(listener)) {return;}
        listeners.add(listener);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        UsbDevice device = intent.getParcelableExtra(UsbManager.EXTRA_DEVICE);
        // Actions other than attach and detach match no case, so no listener is called.
        switch (action) {
            // 新设备插入
            case UsbManager.ACTION_USB_DEVICE_ATTACHED:
                for(IUsbDriverListener listener : listeners) {
                    listener.onUsbConnected(device);
                }
                break;
            case UsbManager.ACTION_USB_DEVICE_DETACHED:
                for(IUsbDriverListener listener : listeners) {
                    listener.onUsbDisconnected();
                }
                break;
        }
    }
}
