package com.draronex.appcore.vci;

import com.draronex.appcore.ApplicationContext;
import com.draronex.diagnostic.fwcom.ContextHolder;
import com.draronex.diagnostic.fwcom.SharedPreferencesHelper;
import com.draronex.diagnostic.fwcom.vci.VCIChannelImpl;
import com.draronex.legacycore.TtyLegacyVCIChannel;
import com.ralmezo.platform.MyExport;
import com.ralmezo.platform.MyExportEnvironment;

import java.io.File;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Reads the connected VCI's information and upgrades its firmware, telling its listeners how it
 * goes. The firmware files are those the start page keeps in the bins folder ("vci" and the type
 * in two hex digits, e.g. vci0a.bin); the engine writes the firmware into the VCI while it
 * initialises it, unless told to ignore the download.
 * Result codes: 0 the VCI runs the app's firmware, 1 no VCI connected, 2 no firmware for the
 * VCI, 3 the upgrade failed.
 */
public class VCIFirmwareUpgradeManager {

    public static final int RESULT_OK = 0, RESULT_NO_VCI = 1, RESULT_NO_FIRMWARE = 2, RESULT_FAILED = 3;

    private final List<IVCIFirmwareUpgradeEventListener> listeners = new CopyOnWriteArrayList<>();

    public void addEventListener(IVCIFirmwareUpgradeEventListener listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeEventListener(IVCIFirmwareUpgradeEventListener listener) {
        listeners.remove(listener);
    }

    /** Upgrades on the calling thread and reports the result code to the listeners. */
    public void firmwareUpgrade() {
        int code = upgrade();
        for (IVCIFirmwareUpgradeEventListener listener : listeners) {
            listener.onFirmwareUpgradeResult(code);
        }
    }

    private int upgrade() {
        TtyLegacyVCIChannel channel = connectedChannel();
        if (channel == null) {
            return RESULT_NO_VCI;
        }
        int available = firmwareVersion(channel.getVciType());
        if (available <= 0) {
            return RESULT_NO_FIRMWARE;
        }
        progress(0);
        MyExportEnvironment environment = MyExport.getEnvironment();
        if (environment != null && channel.getVciSerialNo() != null) {
            environment.setVCIFirmwareDownloaded(channel.getVciSerialNo(), false);
        }
        channel.setIgnoreDownloadVci(false);
        channel.select();
        boolean initialised = channel.initializeVCI();
        progress(100);
        return initialised && savedVersion("vciVersion") >= available ? RESULT_OK : RESULT_FAILED;
    }

    private void progress(int percent) {
        for (IVCIFirmwareUpgradeEventListener listener : listeners) {
            listener.onVCIFirmwareUpgradeProgressChanged(percent);
        }
    }

    /** The connected VCI as it last initialised; only "connected" is set when none is. */
    public VCIInformation getVCIInfo() {
        VCIInformation information = new VCIInformation();
        TtyLegacyVCIChannel channel = connectedChannel();
        if (channel == null) {
            return information;
        }
        SharedPreferencesHelper preferences = SharedPreferencesHelper.getInstance().setFileName("Version");
        information.connected = true;
        information.serialNo = channel.getVciSerialNo();
        information.type = preferences.get("vciType", "");
        information.version = savedVersion("vciVersion");
        information.bootVersion = savedVersion("vciBoot");
        information.model = preferences.get("vciModel", "");
        information.firmwareVersion = firmwareVersion(channel.getVciType());
        return information;
    }

    private static int savedVersion(String key) {
        Integer version = SharedPreferencesHelper.getInstance().setFileName("Version").get(key, -1);
        return version == null ? -1 : version;
    }

    private static TtyLegacyVCIChannel connectedChannel() {
        ApplicationContext kernel = ApplicationContext.getApplicationContext();
        for (VCIChannelImpl channel : kernel.getLegacyVCIDetector().getAvailableChannels()) {
            if (channel instanceof TtyLegacyVCIChannel && channel.isOpened()) {
                return (TtyLegacyVCIChannel) channel;
            }
        }
        return null;
    }

    /** The version of the firmware file for the VCI type; 0 when there is none. */
    private static int firmwareVersion(int vciType) {
        File file = firmwareFile(vciType);
        return file.isFile() ? MyExportEnvironment.getVciFirmwareVersionForPath(file.getName(), file.getPath()) : 0;
    }

    private static File firmwareFile(int vciType) {
        return new File(ContextHolder.getContext().getFilesDir(),
                "bins/" + String.format(Locale.ENGLISH, "vci%02x.bin", vciType));
    }
}
