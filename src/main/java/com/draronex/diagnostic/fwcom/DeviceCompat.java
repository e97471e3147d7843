/*
 * Sends device queries (model, serial number, device ID, activation, lock, protection, character
 * flags, VCI integration) to one of three backends, chosen by a device-type detection cached in a
 * static field. Each dispatcher calls getDeviceType first and switches on its result. It also
 * drives VCI and TPMS hardware lines by broadcasting "set" intents with short sleeps between them,
 * and reads build properties through SystemPropertiesAgent. VCI firmware versions and report
 * parameters are kept in a "Version" preferences file. A region channel (name plus https host) is
 * cached statically and in the "Channel" store; after updateChannelInfo, call resetChannelInfo so
 * the next getChannelInfo reads storage again.
 */
package com.draronex.diagnostic.fwcom;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.os.Build;
import android.os.SystemClock;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;

import com.draronex.diagnostic.fwcom.channel.ChannelInfo;

import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * All members are static, so the detected type, the channel cache and the screen sizes are shared
 * by every caller in the process.
 */
public class DeviceCompat {
    public static final String TAG = "DeviceCompat";
    /**
     * A null value makes the next getChannelInfo rebuild the object from the "Channel" store;
     * resetChannelInfo puts it back to null.
     */
    private static ChannelInfo mChannelInfo = null;  // 避免重复IO操作，节省时间
    /**
     * Keys of the "Channel" preferences store: channel name, channel host, and the activation
     * flag, which is stored as the int 1.
     */
    public static final String SP_NAME_CHANEL = "Channel";
    public static final String KEY_CHANEL_NAME = "N";
    public static final String KEY_CHANEL_HOST = "H";
    public static final String KEY_CHANNEL_ACTIVATED_FLAG = "A";
    /**
     * Broadcast action used by every hardware-line intent below; each intent carries the line in
     * "name", the level as the string "0" or "1" in "onoff", and "set" in "set_or_get".
     */
    private static final String VCI_ACTION = "com.langren.vci";
    private static final String VCI_STATUS_ACTOIN = "com.langren.vci.status";


    /**
     * Returned by getDeviceSerials from the model name, the Android release prefix and the shorter
     * screen side.
     */
    public enum DeviceSerials {
        PS70Serials,  PS80Serials, PS90Serials, H6SmartSerials, H6SmallSerials, H6Serials,
        H6ProSerials,
        WildSerials
    }

    /**
     * Legacy, Normal and Wild select a backend. Others only marks "not yet detected";
     * getDeviceType never returns it, so the trailing fallback returns in the dispatchers are not
     * reached in practice.
     */
    public enum DeviceType {
        Legacy,
        Normal,
        Wild,
        Others
    }

    /**
     * Written only inside getDeviceType while the class lock is held; stays Others until the first
     * detection.
     */
    private static DeviceType deviceType = DeviceType.Others;

    /**
     * Read by getDeviceSerials. Nothing in this class assigns them, and while they are 0 the
     * shorter side is 0, which falls into the default branches.
     */
    public static int ScreenWidth = 0, ScreenHeight = 0;
    public static double ScreenInch =0 ;

    public static synchronized boolean isLegacyDevice(Context context) {
        return getDeviceType(context) == DeviceType.Legacy;
    }

    /**
     * The RW-XML check runs on every call before the cache, so it overrides any cached result
     * without changing it. Otherwise detection runs once: if the system setting exists the type is
     * Normal; if it is missing, a matching manufacturer gives Legacy and anything else gives Wild.
     * The method is synchronized so that concurrent first calls cannot both write deviceType.
     */
    public static synchronized DeviceType getDeviceType(Context context) {
        if(DeviceCompatRWXml.getInstance().isRwXml())
            return DeviceType.Wild;
        if (deviceType == DeviceType.Others) {
            try {
                // Only whether the setting exists matters; getInt without a default throws
                // SettingNotFoundException when it is absent, and the returned value is discarded.
                Settings.System.getInt(context.getContentResolver(), "draronex_otaport");
                deviceType = DeviceType.Normal;
            } catch (Settings.SettingNotFoundException snfex) {
                if (isRalmezoManufacturer()) {
                    deviceType = DeviceType.Legacy;
                } else {
                    deviceType = DeviceType.Wild;
                }
            }
        }
        return deviceType;
    }

    /**
     * Every dispatcher below follows this pattern: one case per detected type, and the value after
     * the switch is returned only for Others.
     */
    public static String getModel(Context context) {
        switch (getDeviceType(context)) {
            case Legacy:
                return DeviceLegacy.getModel();
            case Normal:
                return Device.getModel(context);
            case Wild:
                return DeviceWild.getModel();
        }
        return "";
    }

    public static String getSerialNo(Context context) {
        switch (getDeviceType(context)) {
            case Legacy:
                return DeviceLegacy.getSerialNo(context);
            case Normal:
                return Device.getSerialNo(context);
            case Wild:
                return DeviceWild.getSerialNo(context);
        }
        return "";
    }

    public static boolean setSerialNo(Context context, String serialNo) {
        switch (getDeviceType(context)) {
            case Legacy:
                return DeviceLegacy.setSerialNo(context, serialNo);
            case Normal:
                return Device.setSerialNo(context, serialNo);
            case Wild:
                return DeviceWild.setSerialNo(context, serialNo);
        }
        return false;
    }

    /**
     * A fixed package name returns true before device-type detection runs, so the backends are
     * never consulted for that package.
     */
    public static boolean isActivated(Context context) {
        if ("com.peldatix.ECUFLASH".equals(AppUtils.getPackageName(context))) {
            return true;
        }
        switch (getDeviceType(context)) {
            case Legacy:
                return DeviceLegacy.isActivated(context);
            case Normal:
                return Device.isActivated(context);
            case Wild:
                return DeviceWild.isActivated(context);
        }
        return false;
    }

    public static boolean isLocked(Context context) {
        switch (getDeviceType(context)) {
            case Legacy:
                return DeviceLegacy.isLocked(context);
            case Normal:
                return Device.isLocked(context);
            case Wild:
                return DeviceWild.isLocked(context);
        }
        return false;
    }
    public static boolean isProtected(Context context) {
        switch (getDeviceType(context)) {
            case Legacy:
                return DeviceLegacy.isProtected(context);
            case Normal:
                return Device.isProtected(context);
            case Wild:
                return DeviceWild.isProtected(context);
        }
        return false;
    }
    public static String getCharacters(Context context) {
        switch (getDeviceType(context)) {
            case Legacy:
                return DeviceLegacy.getCharacters();
            case Normal:
                return Device.getCharacters(context);
            case Wild:
                return DeviceWild.getCharacters();
        }
        return "";
    }
    public static boolean isVCIIntegrated(Context context) {
        switch (getDeviceType(context)) {
            case Legacy:
                return DeviceLegacy.isVCIIntegrated();
            case Normal:
                return Device.isVCIIntegrated(context);
            case Wild:
                return DeviceWild.isVCIIntegrated();
        }
        return false;
    }

    /**
     * Uses the ContextHolder context instead of a parameter. There is no Wild case, so Wild
     * devices always get false.
     */
    public static boolean isCharactersContains(String val){
        switch (getDeviceType(ContextHolder.getContext())) {
            case Legacy:
                return DeviceLegacy.isCharactersContains(val);
            case Normal:
                return Device.isCharactersContains(val);
        }
        return false;
    }

    public static boolean isSecureDiagnosticPackageSupported(Context context) {
        switch (getDeviceType(context)) {
            case Legacy:
                return DeviceLegacy.isSecureDiagnosticPackageSupported();
            case Normal:
                return Device.isSecureDiagnosticPackageSupported();
            case Wild:
                return DeviceWild.isSecureDiagnosticPackageSupported();
        }
        return false;
    }

    /**
     * For the same fixed package name, returns a constant string instead of asking a backend;
     * getDeviceIDReally below skips this check.
     */
    public static String getDeviceID(Context context) {
        if ("com.peldatix.ECUFLASH".equals(AppUtils.getPackageName(context))) {
            return "UFK5UUzyyBAIf+gRk5W0OA==";
        }
        switch (getDeviceType(context)) {
            case Legacy:
                return DeviceLegacy.getDeviceID(context);
            case Normal:
                return Device.getDeviceID(context);
            case Wild:
                return DeviceWild.getDeviceID(context);
        }
        return "";
    }
    /**
     * Same dispatch as getDeviceID without the package-name check, so the result always comes from
     * the backend.
     */
    public static String getDeviceIDReally(Context context) {
        switch (getDeviceType(context)) {
            case Legacy:
                return DeviceLegacy.getDeviceID(context);
            case Normal:
                return Device.getDeviceID(context);
            case Wild:
                return DeviceWild.getDeviceID(context);
        }
        return "";
    }
    /**
     * Same dispatch as getSerialNo; getSerialNo has no package override, so both give the same
     * result.
     */
    public static String getSerialNoReally(Context context) {
        switch (getDeviceType(context)) {
            case Legacy:
                return DeviceLegacy.getSerialNo(context);
            case Normal:
                return Device.getSerialNo(context);
            case Wild:
                return DeviceWild.getSerialNo(context);
        }
        return "";
    }

    public static boolean setDeviceID(Context context, String deviceID) {
        switch (getDeviceType(context)) {
            case Legacy:
                return DeviceLegacy.setDeviceID(context, deviceID);
            case Normal:
                return Device.setDeviceID(context, deviceID);
            case Wild:
                return DeviceWild.setDeviceID(context, deviceID);
        }
        return false;
    }

    /**
     * Returns -1 when the package manager cannot find this app's own package.
     */
    public static int getUid(Context context) {
        try {
            return context.getPackageManager().getApplicationInfo(
                    context.getPackageName(), PackageManager.GET_ACTIVITIES).uid;
        } catch (PackageManager.NameNotFoundException nameNotFoundException) {
            nameNotFoundException.printStackTrace();
            return -1;
        }
    }

    /**
     * Two broadcasts in order: the 5V enable line, then the power control line, both set to "1".
     * Unlike powerOffVCI, there is no check for an integrated VCI, and nothing waits for the
     * receivers to act.
     */
    public static void powerOnVCI(Context context) {
        //VCI 5V
        {
            Intent intent = new Intent(VCI_ACTION);
            intent.putExtra("name", "vci_5v_en");
            intent.putExtra("onoff", "1");
            intent.putExtra("set_or_get", "set");
            context.sendBroadcast(intent);
        }
        //VCI Power
        {
            Intent intent = new Intent(VCI_ACTION);
            intent.putExtra("name", "vci_power_ctrl");
            intent.putExtra("onoff", "1");
            intent.putExtra("set_or_get", "set");
            context.sendBroadcast(intent);
        }
    }

    /**
     * Sets only the "tp_power" line to "1", with no integration check.
     */
    public static void TPpowerOnVCI(Context context) {
        {
            Intent intent = new Intent(VCI_ACTION);
            intent.putExtra("name", "tp_power");
            intent.putExtra("onoff", "1");
            intent.putExtra("set_or_get", "set");
            context.sendBroadcast(intent);
        }
    }

    public static void powerOffVCI(Context context) {
        // Only devices with an integrated VCI are powered off
        if (!DeviceCompat.isVCIIntegrated(context))
            return;
        Log.d(TAG, ">>>>>>>>>>>>>>>>>>>>>>powerOffVCI");
        //VCI 5V
        {
            Intent intent = new Intent(VCI_ACTION);
            intent.putExtra("name", "vci_5v_en");
            intent.putExtra("onoff", "0");
            intent.putExtra("set_or_get", "set");
            context.sendBroadcast(intent);
        }
        //VCI Power
        {
            Intent intent = new Intent(VCI_ACTION);
            intent.putExtra("name", "vci_power_ctrl");
            intent.putExtra("onoff", "0");
            intent.putExtra("set_or_get", "set");
            context.sendBroadcast(intent);
        }
    }

    /**
     * Drives the boot line low, then pulses RTS val, 1-val, val with 10 ms gaps. For example, true
     * gives RTS 1,0,1 and false gives 0,1,0. sendBroadcast returns before receivers run, so the
     * sleeps only space out the sends.
     */
    public static void rebootVCI(Context context, boolean isH6Serials) {
        // Set "vci_wire_boot" state to low
        {
            Intent intent = new Intent(VCI_ACTION);
            intent.putExtra("name", "vci_wire_boot");
            intent.putExtra("onoff", "0");
            intent.putExtra("set_or_get", "set");
            context.sendBroadcast(intent);
        }
        // Reset "vci_wire_rts" state
        int val = isH6Serials? 1: 0;
        {
            Intent intent = new Intent(VCI_ACTION);
            intent.putExtra("name", "vci_wire_rts");
            intent.putExtra("onoff", String.valueOf(val));
            intent.putExtra("set_or_get", "set");
            context.sendBroadcast(intent);
        }
        SystemClock.sleep(10);
        {
            Intent intent = new Intent(VCI_ACTION);
            intent.putExtra("name", "vci_wire_rts");
            intent.putExtra("onoff", String.valueOf(1-val));
            intent.putExtra("set_or_get", "set");
            context.sendBroadcast(intent);
        }
        SystemClock.sleep(10);
        {
            Intent intent = new Intent(VCI_ACTION);
            intent.putExtra("name", "vci_wire_rts");
            intent.putExtra("onoff", String.valueOf(val));
            intent.putExtra("set_or_get", "set");
            context.sendBroadcast(intent);
        }
        MiscUtils.sleep(1000);
    }

    /**
     * Does nothing without an integrated VCI. The polarity is true only for Normal devices that do
     * not support reboot: Normal with isSupportRebootVci false gives doResetVCI(true), RTS 1,0,1;
     * with true it gives RTS 0,1,0. Unlike rebootVCI, the boot line is not touched and there is no
     * trailing wait.
     */
    public static void resetVCIAutoDetect(Context context, boolean isSupportRebootVci){
        if(!DeviceCompat.isVCIIntegrated(context))
            return;

        boolean isH6Serials = getDeviceType(context) == DeviceType.Normal;
        doResetVCI(context, !isSupportRebootVci ? isH6Serials : false);
    }
    /**
     * Same sequence as the VCI reset, on the TPMS lines: "tp_boot" low, then "tp_rst" 1,0,1 with
     * 10 ms gaps. It broadcasts through the ContextHolder context because there is no parameter.
     */
    public static void resetTpms()
    {
        // Set "tp_boot" state
        {
            Intent intent = new Intent(VCI_ACTION);
            intent.putExtra("name", "tp_boot");
            intent.putExtra("onoff", "0");
            intent.putExtra("set_or_get", "set");
            ContextHolder.getContext().sendBroadcast(intent);
        }

        SystemClock.sleep(10);
        // Toggle "tp_rst" state
        {
            Intent intent = new Intent(VCI_ACTION);
            intent.putExtra("name", "tp_rst");
            intent.putExtra("onoff", "1");
            intent.putExtra("set_or_get", "set");
            ContextHolder.getContext().sendBroadcast(intent);
        }
        SystemClock.sleep(10);
        {
            Intent intent = new Intent(VCI_ACTION);
            intent.putExtra("name", "tp_rst");
            intent.putExtra("onoff", "0");
            intent.putExtra("set_or_get", "set");
            ContextHolder.getContext().sendBroadcast(intent);
        }
        SystemClock.sleep(10);
        {
            Intent intent = new Intent(VCI_ACTION);
            intent.putExtra("name", "tp_rst");
            intent.putExtra("onoff", "1");
            intent.putExtra("set_or_get", "set");
            ContextHolder.getContext().sendBroadcast(intent);
        }

    }

    /**
     * Pulses RTS val, !val, val with 10 ms gaps and builds a record of each level sent; the record
     * is logged once, after the last broadcast.
     */
    private static void doResetVCI(Context context, boolean isH6Serials){
        boolean val = isH6Serials;
        StringBuilder log = new StringBuilder(">>>>>>>>>>>>>>>>>>ResetVCI\n");
        {
            Intent intent = new Intent(VCI_ACTION);
            //Reset "vci_wire_rts" state
            intent.putExtra("name", "vci_wire_rts");
            intent.putExtra("onoff", val? "1": "0");
            intent.putExtra("set_or_get", "set");
            context.sendBroadcast(intent);
            log.append("\nvci_wire_rts:").append(val? "1": "0").append("\n");
        }

        SystemClock.sleep(10);

        {
            Intent intent = new Intent(VCI_ACTION);
            intent.putExtra("name", "vci_wire_rts");
            intent.putExtra("onoff", val? "0": "1");
            intent.putExtra("set_or_get", "set");
            context.sendBroadcast(intent);
            log.append("vci_wire_rts:").append(val? "0": "1").append("\n");
        }

        SystemClock.sleep(10);

        {
            Intent intent = new Intent(VCI_ACTION);
            intent.putExtra("name", "vci_wire_rts");
            intent.putExtra("onoff", val? "1": "0");
            intent.putExtra("set_or_get", "set");
            context.sendBroadcast(intent);
            log.append("vci_wire_rts:").append(val? "1": "0").append("\n");
            Log.d(TAG, log.toString());
        }
    }

    /**
     * Normal devices get polarity true, except the three listed model names, which are forced to
     * false. Each getModel call here goes through getDeviceType and the backend again.
     */
    public static void rebootVCIAutoDetect(Context context) {
        boolean isH6Serials = getDeviceType(context) == DeviceType.Normal;
        if (getModel(context).equals("D7") || getModel(context).equals("Scantech") || getModel(context).equals("X100PAD PLUS"))
            isH6Serials = false;
        rebootVCI(context, isH6Serials);
    }
    /**
     * Chooses the polarity from the caller's flag instead of the model list: true only for Normal
     * devices that do not support reboot.
     */
    public static void rebootVCIAutoDetect(Context context, boolean isSupportRebootVci) {
        boolean isH6Serials = getDeviceType(context) == DeviceType.Normal;
        rebootVCI(context, !isSupportRebootVci ? isH6Serials : false);
    }

    /**
     * Checks run in this order: Wild type, then the three listed models give H6Pro, then the
     * Android release prefix and the shorter screen side. Examples: release "5.1" with 1280x800
     * gives SW 800, so H6Pro; 1024x600 gives H6Small; 854x480 gives 480, below 600, so H6Smart;
     * 1920x1080 gives H6Pro. On "4.4", 1024x768 gives PS80 and any unlisted side gives PS90. A
     * release starting with another digit, such as "10", gives Wild.
     */
    public static DeviceSerials getDeviceSerials(Context context) {
        if(getDeviceType(context) == DeviceType.Wild){
            return DeviceSerials.WildSerials;
        }
        if(getModel(context).equals("E600S") || getModel(context).equals("H6D")|| getModel(context).equals("A80PRO")){
           return DeviceSerials.H6ProSerials;
        }
        String andoridSystemVersion = Build.VERSION.RELEASE;
        int SW = Math.min(ScreenWidth, ScreenHeight);
        if (andoridSystemVersion.startsWith("4")) {
            DeviceSerials def = DeviceSerials.PS90Serials;
            switch (SW) {
                case 800:
                    return DeviceSerials.PS90Serials;
                case 768:
                    return DeviceSerials.PS80Serials;
                case 600:
                    return DeviceSerials.PS70Serials;
                default:
                    return def;
            }
        } else if (andoridSystemVersion.startsWith("5")) {
            switch (SW) {
                case 800:
                    return DeviceSerials.H6ProSerials;
                case 768:
                    return DeviceSerials.H6Serials;
                case 600:
                    return DeviceSerials.H6SmallSerials;
                default:
                    if(SW<600){
                        return DeviceSerials.H6SmartSerials;
                    }else {
                        return DeviceSerials.H6ProSerials;
                    }
            }
        }
        return DeviceSerials.WildSerials;
    }
    /**
     * Returns the last dot-separated segment of the package name in upper case, for example
     * "a.b.xy" gives "XY". It returns null for an empty name, a name with no dot, or a dot only at
     * index 0; a trailing dot gives "".
     */
    public static String getApplicationModel(Context context) {
        String packageName = AppUtils.getPackageName(context);
        if (TextUtils.isEmpty(packageName)) {
            return null;
        }
        int index = packageName.lastIndexOf(".");
        if (index > 0) {
            return packageName.substring(index + 1).toUpperCase(Locale.ENGLISH);
        }
        return null;
    }

    /**
     * The property getters below all default to "" when the property is unset.
     */
    public static String getProductVersion() {
        return SystemPropertiesAgent.getString("ro.product.version", "");
    }

    public static String getBuildDescription() {
        return SystemPropertiesAgent.getString("ro.build.description", "");
    }
    public static String getBuildDisplayId() {
        return SystemPropertiesAgent.getString("ro.build.display.id", "");
    }

    public static String getBuildProduct() {
        return SystemPropertiesAgent.getString("ro.build.product", "");
    }

    public static String getManufacturer() {
        String des = SystemPropertiesAgent.getString("ro.product.manufacturer", "");
        return des;
    }

    public static String getBrand() {
        return SystemPropertiesAgent.getString("ro.product.brand", "");
    }

    /**
     * Lower-cases the manufacturer property and compares it with a fixed name; getDeviceType uses
     * the result to choose Legacy over Wild.
     */
    public static boolean isRalmezoManufacturer() {
        String manufacturerVal = getManufacturer();
        if ("ralmezo".equals(manufacturerVal.toLowerCase())) {
            return true;
        }
        return false;
    }

    /**
     * Takes the first interface named wlan0 (ignoring case) that has a non-empty hardware address.
     * Interfaces whose address is null, empty or unreadable are skipped. It returns "" when
     * enumeration fails, the list is empty, or no wlan0 qualifies.
     */
    public static String getHwidParameter() {
        List<NetworkInterface> networkInterfaceList = null;
        try {
            networkInterfaceList = Collections.list(NetworkInterface.getNetworkInterfaces());
        } catch (SocketException e) {
            e.printStackTrace();
        }
        if (networkInterfaceList == null || networkInterfaceList.size() == 0) {
            return "";
        }
        for (NetworkInterface netWork : networkInterfaceList) {
            if (netWork.getName().equalsIgnoreCase("wlan0")) {
                byte[] macAddr = null;
                try {
                    macAddr = netWork.getHardwareAddress();
                } catch (SocketException e) {
                    e.printStackTrace();
                }
                if (macAddr == null || macAddr.length == 0) {
                    continue;
                }
                StringBuilder buffer = new StringBuilder();
                for (byte b : macAddr) {
                    // For a byte argument, %02X adds 2^8 to negative values, so each byte is
                    // exactly two hex digits. For example, bytes {0x0A, 0x1B} become "0A:1B:",
                    // then "0A:1B" after the trailing colon is deleted, and "0A1B" is returned.
                    buffer.append(String.format(Locale.ENGLISH, "%02X:", b));
                }
                if (buffer.length() > 0) {
                    buffer.deleteCharAt(buffer.length() - 1);
                }
                String hwAddress = buffer.toString();
                if (TextUtils.isEmpty(hwAddress)) {
                    continue;
                }
                return hwAddress.trim().replace(":", "");
            }
        }
        return "";
    }

    /**
     * @return 1 if the device characters contain "PHY", otherwise 0
     */
    public static int getNetportType(Context context) {
        // Upper-casing with the English locale makes the match case-insensitive; null or empty
        // characters leave the type at 0.
        int type = 0;
        String characters = getCharacters(context);
        if(!TextUtils.isEmpty(characters)){
            if(characters.toUpperCase(Locale.ENGLISH).contains("PHY")) {
                type = 1;
            }
        }
        return type;
    }

    /**
     * The product-partition model property is checked first and the system-partition one second;
     * either matching the name, ignoring case, gives true.
     */
    public static boolean isF500Series(){
        boolean isF500 = false;
        String product = SystemPropertiesAgent.getString("ro.product.product.model","");
        String system = SystemPropertiesAgent.getString("ro.product.system.model","");
        if(!TextUtils.isEmpty(product) && product.equalsIgnoreCase("F500"))
            isF500 = true;
        else if(!TextUtils.isEmpty(system) && system.equalsIgnoreCase("F500"))
            isF500 = true;
        return isF500;
    }

    public static void saveVciVersion(String vciType, int versionVci) {
        saveVciVersion(vciType, versionVci, -1, -1);
    }

    /**
     * Does nothing for an empty type or "00". A value of -1 for boot or hardware leaves that
     * stored value unchanged, which is what the two-argument overload relies on. A hardware value
     * above 0 is stored as "V" plus the number (3 gives "V3"); 0 or another negative value clears
     * it to "". The version is written under both "vciVersion" and "vci".
     */
    public static void saveVciVersion(String vciType, int versionVci, int bootVci, int hwVci) {
        if (!TextUtils.isEmpty(vciType) && !vciType.equals("00")) {
            SharedPreferencesHelper preferencesHelper = SharedPreferencesHelper.getInstance().setFileName("Version");
            preferencesHelper.put("vciType", vciType.toUpperCase(Locale.ENGLISH));
            preferencesHelper.put("vciVersion", versionVci);
            if (hwVci != -1) {
                if (hwVci > 0) {
                    preferencesHelper.put("vciModel", String.format(Locale.ENGLISH, "V%d", hwVci));
                } else {
                    preferencesHelper.put("vciModel", "");
                }
            }
            if (bootVci != -1) {
                preferencesHelper.put("vciBoot", bootVci);
            }
            preferencesHelper.put("vci", versionVci);
        }
    }


    /**
     * Returns null if no type is stored, or if the version is still -1. Example: type "2A",
     * version 5, boot 18 gives firmwareCode "VCI2A_VCI", firmwareName "vci2a.bin", firmwareVersion
     * 5 and vciBootVersion "0x12(18)". A boot value of 0, also the default when unset, gives "".
     */
    public static Map<String, Object> getVersionReportParameters() {
        SharedPreferencesHelper preferencesHelper = SharedPreferencesHelper.getInstance().setFileName("Version");
        Map<String, Object> parameters = new HashMap<>();
        String vciType = preferencesHelper.get("vciType", "");
        if (TextUtils.isEmpty(vciType)) {
            return null;
        }
        parameters.put("firmwareCode", String.format("VCI%s_VCI", vciType));
        parameters.put("firmwareName", String.format("VCI%s.BIN", vciType).toLowerCase(Locale.ENGLISH));

        int version = preferencesHelper.get("vciVersion", -1);
        if (version == -1) {
            return null;
        }
        parameters.put("firmwareVersion", version);

        int bootVci = preferencesHelper.get("vciBoot", 0);
        if (bootVci == 0) {
            parameters.put("vciBootVersion", "");
        } else {
            parameters.put("vciBootVersion", String.format(Locale.ENGLISH, "0x%02x(%d)", bootVci, bootVci));
        }

        return parameters;
    }

    /**
     * Prefers the product-version property; when it is empty, builds "Android " plus the release,
     * for example "Android 9".
     */
    public static String getOsVersionName() {
        return TextUtils.isEmpty(getProductVersion()) ? "Android " + Build.VERSION.RELEASE : getProductVersion();
    }

    /**
     * Reads the last report parameters stored by saveLastVersionReportRequestParams, or "" if none
     * have been saved.
     */
    public static String getLastVersionReportRequestParams() {
        return SharedPreferencesHelper.getInstance().setFileName("Version").get("lastReport", "");
    }

    public static void saveLastVersionReportRequestParams(String lastParams) {
        SharedPreferencesHelper.getInstance().setFileName("Version").put("lastReport", lastParams);
    }
    public static void resetChannelInfo(){
        mChannelInfo = null;
    }
    /**
     * Builds the cache only when it is null. Stored values that pass isValid are marked as coming
     * from cache. Otherwise the name becomes "US" on SMARTBT builds, or "" when the device is
     * activated but the channel flag is not set, and the host is resolved through getChannelHost.
     * These fallback values are not written back to the store here.
     */
    public static ChannelInfo getChannelInfo(){
        if(mChannelInfo == null){
            mChannelInfo = new ChannelInfo();
            mChannelInfo.name = SPUtils.getInstance(SP_NAME_CHANEL).getString(KEY_CHANEL_NAME, null);
            mChannelInfo.host = SPUtils.getInstance(SP_NAME_CHANEL).getString(KEY_CHANEL_HOST, null);
            if(!mChannelInfo.isValid()){
                mChannelInfo.isFromCache = false;
                if(AppUtils.isSMARTBT()){
                    mChannelInfo.name = "US";
                    // isActivated may reach a device backend; it runs with the ContextHolder
                    // context because this method takes no context.
                    if (isActivated(ContextHolder.getContext()) && !isChannelActivated()) {
                        mChannelInfo.name = "";
                    }
                }else {
                    mChannelInfo.name = "";
                }
                mChannelInfo.host = getChannelHost(mChannelInfo.name, "");
            }else {
                mChannelInfo.isFromCache = true;
            }
        }
        // 经过上面的检查已经不会为空，将协议头补充完整
        if(!TextUtils.isEmpty(mChannelInfo.host) && !mChannelInfo.host.startsWith("https://")){
            mChannelInfo.host = String.format(Locale.ENGLISH, "https://%s", mChannelInfo.host);
        }
        return mChannelInfo;
    }

    public static String getChannelHost(String name, String host){
        Log.i(TAG, "Get channel host from config start. " + name + "|" + host);
        boolean isBk = !TextUtils.isEmpty(host);
        String hostName = (isBk ? "region_host_bk_" : "region_host_") + (TextUtils.isEmpty(name) ? "" : name.toLowerCase(Locale.ENGLISH));
        try{
            // getIdentifier returns 0 for an unknown name, and getString(0) throws
            // Resources.NotFoundException, which is caught below.
            String result = ContextHolder.getContext().getString(ContextHolder.getContext().getResources().getIdentifier(hostName, "string", ContextHolder.getContext().getPackageName()));
            if(AppUtils.isAvailableByDns(result) || isBk){
                if (!result.startsWith("https://")) {
                    result = String.format(Locale.ENGLISH, "https://%s", result);
                }
                Log.i(TAG, "Get channel host from config success. " + name + "|" + result + "|" + host);
                return result;
            }
            // The found value becomes the host argument, which switches the next lookup to the
            // backup resource name.
            return getChannelHost(name, result);
        }catch (Resources.NotFoundException e){
            Log.i(TAG, "Get channel host from config fail. " + name + "|" + host);
        }
        // A missing resource falls back to the un-suffixed "region_host_" lookup.
        return getChannelHost("", "");
    }

    /**
     * A null argument is ignored. The static cache is not cleared here, so the new values are seen
     * only after resetChannelInfo; isFromCache is not stored.
     */
    public static void updateChannelInfo(ChannelInfo channelInfo){
        if(channelInfo != null) {
            SPUtils.getInstance(SP_NAME_CHANEL).put(KEY_CHANEL_NAME, channelInfo.name);
            SPUtils.getInstance(SP_NAME_CHANEL).put(KEY_CHANEL_HOST, channelInfo.host);
        }
    }

    public static void saveChannelActivatedFlag(){
        SPUtils.getInstance(SP_NAME_CHANEL).put(KEY_CHANNEL_ACTIVATED_FLAG, 1);
    }

    /**
     * True only when the stored value is exactly 1, which saveChannelActivatedFlag writes; it
     * defaults to 0 when the key is unset.
     */
    public static boolean isChannelActivated(){
        return SPUtils.getInstance(SP_NAME_CHANEL).getInt(KEY_CHANNEL_ACTIVATED_FLAG, 0) == 1;
    }

}
