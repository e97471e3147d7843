/*
 * Firmware upgrade callbacks: one final result code, plus separate VCI and Zoo progress.
 */
package com.draronex.appcore.vci;

public interface IVCIFirmwareUpgradeEventListener {
    void onFirmwareUpgradeResult(int code);

    void onVCIFirmwareUpgradeProgressChanged(int progress);

    void onZooFirmwareUpgradeProgressChanged(int progress);
}
