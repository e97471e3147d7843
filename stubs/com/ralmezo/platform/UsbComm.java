/*
 * Plain stand-in for the native diagnostic engine's USB port (part of the engine's Java face, see
 * MyExport): it hands the state listener of the USB VCI channel on to the USB device manager.
 */
package com.ralmezo.platform;

import com.draronex.diagnostic.fwcom.vci.IClientStateListener;
import com.draronex.legacycore.UsbDeviceManager;

public class UsbComm {

    public static void setStateListener(IClientStateListener listener) {
        UsbDeviceManager.getInstance().setClientStateListener(listener);
    }
}
