package com.draronex.appcore.vci;

/**
 * Reads the connected VCI's information and upgrades its firmware, telling its listeners how it
 * goes.
 */
public class VCIFirmwareUpgradeManager {

    public void addEventListener(IVCIFirmwareUpgradeEventListener listener) {
        throw new UnsupportedOperationException();
    }

    public void removeEventListener(IVCIFirmwareUpgradeEventListener listener) {
        throw new UnsupportedOperationException();
    }

    public void firmwareUpgrade() {
        throw new UnsupportedOperationException();
    }

    public VCIInformation getVCIInfo() {
        throw new UnsupportedOperationException();
    }
}
