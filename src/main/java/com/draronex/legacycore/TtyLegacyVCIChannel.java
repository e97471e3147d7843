/*
 * Opens, initializes and closes a VCI connection held on native comm slot 1 through the MyExport
 * bridge. onOpen connects that slot and calls initializeVCI, which powers an integrated VCI on and
 * asks MyExport for box information. It records the serial number, type and versions, then turns
 * the smart-enter feature on or off. When initialization fails on an integrated VCI, onOpen
 * retries once with the reboot setting flipped and stores the working value in shared preferences.
 * onClose closes the slot and powers the VCI off, and the failing open paths call it too.
 */
package com.draronex.legacycore;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.draronex.diagnostic.fwcom.ArrayUtil;
import com.draronex.diagnostic.fwcom.DeviceCompat;
import com.draronex.diagnostic.fwcom.MiscUtils;
import com.draronex.diagnostic.fwcom.SharedPreferencesHelper;
import com.draronex.diagnostic.fwcom.log.DeviceUtil;
import com.draronex.diagnostic.fwcom.vci.VCIChannelImpl;
import com.draronex.settings.ApplicationSettings;
import com.ralmezo.platform.ConnectState;
import com.ralmezo.platform.MyExport;

import java.util.HashMap;
import java.util.Locale;

public class TtyLegacyVCIChannel extends VCIChannelImpl {
    private static final String TAG = "DRARONEX debug";
    private static final String VCI_KEY_VCIBOOTVERSION = "BootVersion";
    private static final String VCI_KEY_VCIMODEL = "VciModel";
    private static final String VCI_KEY_VCISERIALNO = "VciSN";
    private static final String VCI_KEY_VCITYPE = "VciType";
    private boolean ignoreDownloadVci;
    /**
     * Null until set from preferences or flipped in onOpen; powerOnIntegratedVCI passes it to
     * rebootVCIAutoDetect, with null counting as false.
     */
    private Boolean isSupportRebootVci;
    /**
     * Null counts as false. It gates initConnect and the retry in onOpen, separately from
     * DeviceCompat.isVCIIntegrated, which gates power-on.
     */
    private Boolean isVCIIntegrated;
    private String vciSerialNo;
    private int vciType;

    public TtyLegacyVCIChannel(Context context) {
        super(context);
        setChannelType(1);
    }

    public TtyLegacyVCIChannel(Context context, String name) {
        this(context);
        setName(name);
    }

    public String getVciSerialNo() {
        return this.vciSerialNo;
    }

    @Override
    public int getVciType() {
        return this.vciType;
    }

    protected void setVciSerialNo(String vciSerialNo) {
        this.vciSerialNo = vciSerialNo;
    }

    @Override
    protected void setVciType(int vciType) {
        this.vciType = vciType;
    }

    public boolean getVCIIntegrated() {
        return this.isVCIIntegrated != null && this.isVCIIntegrated.booleanValue();
    }

    public void setVCIIntegrated(Boolean VCIIntegrated) {
        this.isVCIIntegrated = VCIIntegrated;
    }

    public Boolean isSupportRebootVci() {
        return this.isSupportRebootVci;
    }

    public void setSupportRebootVci(Boolean supportRebootVci) {
        Object value;
        // Only a non-null argument has any effect. It serves as the default for the stored
        // SupportRebootVci preference, so a value already stored wins over the argument.
        if (supportRebootVci != null && (value = SharedPreferencesHelper.getInstance().get("SupportRebootVci", supportRebootVci.booleanValue())) != null && (value instanceof Boolean)) {
            this.isSupportRebootVci = (Boolean) value;
        }
    }

    public ConnectState getErrorState() {
        return MyExport.connectState;
    }

    @Override
    public boolean initializeVCIForDetectingAvailable() {
        if (initializeVCI()) {
            return true;
        }
        setState(false);
        onClose();
        postChannelClosed(false, new Exception("init vci failed when detection."));
        return false;
    }

    /**
     * Runs only when isVCIIntegrated is true. Appends |NONE to the name unless it already ends
     * with NONE, so port becomes port|NONE.
     */
    private void initConnect() {
        if (getVCIIntegrated()) {
            String name = getName();
            if (!name.endsWith("NONE")) {
                name = name + "|NONE";
            }
            Log.d("tty", "initComm:" + name);
            if (MyExport.initConnect(1, name)) {
                MyExport.setComm(1);
            }
        }
    }

    @Override
    protected void onOpen() throws Exception {
        String name = getName();
        if (!name.endsWith("NONE")) {
            name = name + "|NONE";
        }
        Log.d("tty", "initComm:" + name);
        if (!MyExport.initConnect(1, name)) {
            onClose();
            throw new Exception("no vci channel found.");
        }
        MyExport.setComm(1);
        Log.d(TAG, ">>>>>>>>The serial port is initialized.");
        if (!initializeVCI()) {
            boolean VCIIntegrated = getVCIIntegrated();
            Log.e(TAG, ">>>>>>>>VCIIntegrated:" + VCIIntegrated);
            if (!VCIIntegrated) {
                onClose();
                throw new Exception("can not initialize vci device.");
            }
            Log.d(TAG, ">>>>>>>>Try init vci again, reversal parameter.");
            // An unset reboot setting counts as false, as in powerOnIntegratedVCI.
            this.isSupportRebootVci = !Boolean.TRUE.equals(this.isSupportRebootVci);
            if (!initializeVCI()) {
                onClose();
                throw new Exception("can not initialize vci device.");
            }
            // Stores the flipped value that made the second attempt succeed.
            SharedPreferencesHelper.getInstance().put("SupportRebootVci", this.isSupportRebootVci);
            Log.e(TAG, ">>>>>>>>Initialization succeeded");
            postChannelOpened();
            return;
        }
        Log.d("--->tty", "初始化串口成功。。。。。。。");
        SharedPreferencesHelper.getInstance().put("SupportRebootVci", this.isSupportRebootVci());
        postChannelOpened();
    }

    @Override
    protected void onClose() {
        MyExport.closeComm(1);
        DeviceCompat.powerOffVCI(getContext());
    }

    @Override
    public void select() {
        // Makes slot 1 the active comm again without reconnecting or reinitializing.
        MyExport.setComm(1);
    }

    private void powerOnIntegratedVCI(Context context) {
        // Acts only when DeviceCompat reports an integrated VCI: it powers on, waits 100 ms, then
        // runs reboot auto-detection with the reboot setting.
        if (DeviceCompat.isVCIIntegrated(context)) {
            DeviceCompat.powerOnVCI(context);
            MiscUtils.sleep(100);
            Log.d(TAG, "powerOnIntegratedVCI:" + this.isSupportRebootVci());
            DeviceCompat.rebootVCIAutoDetect(context, this.isSupportRebootVci() == null ? false : this.isSupportRebootVci().booleanValue());
        }
    }

    public boolean isIgnoreDownloadVci() {
        return this.ignoreDownloadVci;
    }

    public void setIgnoreDownloadVci(boolean ignoreDownloadVci) {
        this.ignoreDownloadVci = ignoreDownloadVci;
    }

    @Override
    public boolean initializeVCI() {
        MyExport.clearConnectState();
        powerOnIntegratedVCI(getContext());
        Log.i(TAG, "是否忽略固件下载:" + isIgnoreDownloadVci());
        MyExport.ignoreDownloadVci(isIgnoreDownloadVci());
        initConnect();
        MyExport.shareCloseSmartEnter();
        boolean parseOK = parseVciBoxInfo(MyExport.initBox());
        if (parseOK) {
            Boolean dieselHybrid = ApplicationSettings.getInstance(getContext()).getApplicationProfile(true).getUserProfile().getDieselHybrid();
            // A true diesel-hybrid profile setting or the DeviceUtil device check opens smart
            // enter persistently. Otherwise MyExport.isSmartEnter selects a one-shot open, and if
            // neither applies it is closed again.
            if (dieselHybrid != null && dieselHybrid.booleanValue() || DeviceUtil.isKT800DLITE()) {
                if (MyExport.shareOpenSmartEnter()) {
                    Log.i("--->tty", "Opening intelligent access succeeded!!!!!!!!!!");
                } else {
                    Log.e("--->tty", "Failed to enable intelligent access!!!!!!!!!!");
                }
            } else if (MyExport.isSmartEnter()) {
                if (MyExport.shareSmartEnterOnce()) {
                    Log.i("--->tty", "Opening intelligent access succeeded!!!!!!!!!!");
                } else {
                    Log.e("--->tty", "Failed to enable intelligent access!!!!!!!!!!");
                }
            } else {
                MyExport.shareCloseSmartEnter();
                Log.e("--->tty", "Turn off intelligent entry。。。。。。。");
            }
        }
        return parseOK;
    }

    private boolean parseVciBoxInfo(HashMap<String, String> map) {
        // A null or empty map means failure. Any non-empty map succeeds, with a missing or
        // non-numeric type, model or boot version becoming 0.
        if (ArrayUtil.isMapNullOrEmpty(map)) {
            return false;
        }
        this.vciSerialNo = map.get(VCI_KEY_VCISERIALNO);
        Log.d("--->tty", "VciSN: " + this.vciSerialNo);
        try {
            String typeStr = map.get(VCI_KEY_VCITYPE);
            if (TextUtils.isEmpty(typeStr)) {
                typeStr = "0";
            }
            this.vciType = Integer.parseInt(typeStr);
        } catch (NumberFormatException e) {
            this.vciType = 0;
        }
        Log.d("--->tty", "VciType: " + this.vciType);
        int model;
        try {
            String modelStr = map.get(VCI_KEY_VCIMODEL);
            if (TextUtils.isEmpty(modelStr)) {
                modelStr = "0";
            }
            model = Integer.parseInt(modelStr);
        } catch (NumberFormatException e) {
            model = 0;
        }
        Log.d("--->tty", "VciModel: " + model);
        int bootVersion;
        try {
            String bootVersionStr = map.get(VCI_KEY_VCIBOOTVERSION);
            if (TextUtils.isEmpty(bootVersionStr)) {
                bootVersionStr = "0";
            }
            bootVersion = Integer.parseInt(bootVersionStr);
        } catch (NumberFormatException e) {
            bootVersion = 0;
        }
        Log.d("--->tty", "BootVersion: " + bootVersion);
        short vciVersion = MyExport.shareGetVciVersion();
        Log.d("--->tty", "VciVersion: " + vciVersion);
        // The type is saved as two lowercase hex digits, so 10 becomes 0a, and the signed short
        // version is masked to 0..65535, so -1 becomes 65535.
        DeviceCompat.saveVciVersion(String.format(Locale.ENGLISH, "%02x", this.vciType), vciVersion & 65535, bootVersion, model);
        return true;
    }

    @Override
    public int read(byte[] buffer) {
        return 0;
    }

    @Override
    public int write(byte[] buffer, int offset, int count) {
        return 0;
    }
}
