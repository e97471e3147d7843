/*
 * Receives a VIN scan's start and its end with the value.
 */
package com.peldatix.vinscan;

public interface IVinScanNotify {
    void onVinScanBegin();

    void onVinScanEnd(String value);
}
