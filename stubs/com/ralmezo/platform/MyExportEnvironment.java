/*
 * Plain stand-in for the native diagnostic engine's environment (part of the engine's Java face,
 * see MyExport): the VCI firmware versions and the per-VCI firmware-downloaded marks. The
 * stand-in reads a firmware file's version from its first four bytes (big-endian).
 */
package com.ralmezo.platform;

import com.draronex.diagnostic.fwcom.ContextHolder;

import java.io.DataInputStream;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

public class MyExportEnvironment {

    private final Map<String, Boolean> firmwareDownloaded = new HashMap<>();

    public static int getVciFirmwareVersionForPath(String fileName, String path) {
        try (InputStream in = new FileInputStream(path)) {
            return readVersion(in);
        } catch (Exception e) {
            return 0;
        }
    }

    public static int getVciFirmwareVersionForAssets(String fileName) {
        try (InputStream in = ContextHolder.getContext().getAssets().open(fileName)) {
            return readVersion(in);
        } catch (Exception e) {
            return 0;
        }
    }

    private static int readVersion(InputStream in) throws java.io.IOException {
        return new DataInputStream(in).readInt();
    }

    public synchronized void setVCIFirmwareDownloaded(String serialNo, boolean downloaded) {
        firmwareDownloaded.put(serialNo, downloaded);
    }
}
