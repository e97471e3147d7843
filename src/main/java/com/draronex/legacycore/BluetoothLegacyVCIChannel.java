package com.draronex.legacycore;

import android.content.Context;

import com.ralmezo.platform.MyExport;

/**
 * VCI channel over Bluetooth (channel type 2): the engine's comm 2, connected to the VCI by its MAC
 * address (the channel's name).
 */
public class BluetoothLegacyVCIChannel extends TtyLegacyVCIChannel {

    public BluetoothLegacyVCIChannel(Context context) {
        super(context);
        setChannelType(2);
    }

    public BluetoothLegacyVCIChannel(Context context, String mac) {
        this(context);
        setName(mac);
    }

    @Override
    protected void onOpen() throws Exception {
        if (!MyExport.initConnect(2, getName())) {
            throw new Exception("no vci channel found.");
        }
        MyExport.setComm(2);
        if (!initializeVCI()) {
            onClose();
            throw new Exception("can not initialize vci device.");
        }
        postChannelOpened();
    }

    @Override
    protected void onClose() {
        MyExport.closeComm(2);
    }

    @Override
    public void select() {
        MyExport.setComm(2);
    }
}
