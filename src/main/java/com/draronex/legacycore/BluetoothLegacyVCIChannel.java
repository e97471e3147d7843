package com.draronex.legacycore;

import android.content.Context;

/**
 * VCI channel over Bluetooth.
 */
public class BluetoothLegacyVCIChannel extends TtyLegacyVCIChannel {

    public BluetoothLegacyVCIChannel(Context context) {
        super(context);
    }
}
