/*
 * Plain stand-in for the native diagnostic engine's environment (part of the engine's Java face,
 * see MyExport): the VCI firmware versions and the per-VCI firmware-downloaded marks.
 */
package com.ralmezo.platform;

public class MyExportEnvironment {

    public static int getVciFirmwareVersionForPath(String fileName, String path) {
        throw new UnsupportedOperationException();
    }

    public static int getVciFirmwareVersionForAssets(String fileName) {
        throw new UnsupportedOperationException();
    }

    public void setVCIFirmwareDownloaded(String serialNo, boolean downloaded) {
        throw new UnsupportedOperationException();
    }
}
