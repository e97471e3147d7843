/*
 * Holds the choices of the user and the device as a mutable bean, together with an array of
 * favourite Bluetooth devices keyed by MAC and the last device used. The two Bluetooth helpers
 * match MACs ignoring case and keep the favourite's own spelling of the MAC. The changed flag lets
 * a caller force the next persist. The expert type is a static field, so it is shared by every
 * instance and every thread.
 */
package com.draronex.settings;

import android.text.TextUtils;

import com.alibaba.fastjson.annotation.JSONField;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * What the user and the device chose: culture, units, identity, Bluetooth VCIs, report logos.
 */
public class UserProfile {
    /**
     * The expert login type for the next diagnosis start only; never stored.
     */
    private static volatile int expertTypeTemp;

    /**
     * ClientConfigStorage sends this value as the culture of its cloud request, and
     * ProductDecouplingProfileStorage matches it against stored cultures ignoring case.
     */
    private String culture;
    private String preCulture;
    private String unit;
    private String model;
    private String serialNo;
    private String deviceID;
    private String vciSerialNo;
    private String tel;
    private String logo1;
    private String logo2;
    private String checkBluetooth;
    private Boolean dieselHybrid;
    private boolean autoDownloadAndInstallAvailableNewPackages;
    private FavouriteBluetoothDevice lastBluetoothDevice;
    /**
     * Starts as an empty array, but the setter can still store null, so reads go through the
     * null-guarding getter.
     */
    private FavouriteBluetoothDevice[] favouriteBluetoothDevices = new FavouriteBluetoothDevice[0];
    private boolean changed;

    public static int getExpertTypeTemp() {
        return expertTypeTemp;
    }

    /**
     * Static, so a value set through any instance is seen by all of them. Volatile makes the write
     * visible to other threads without locking.
     */
    public static void setExpertTypeTemp(int expertType) {
        expertTypeTemp = expertType;
    }

    /**
     * Adds the device, or renames the favourite with the same MAC.
     */
    public void addFavouriteBluetoothDevice(FavouriteBluetoothDevice device) {
        // A null device or an empty MAC changes nothing.
        if (device == null || TextUtils.isEmpty(device.getMac())) {
            return;
        }
        // Copied into an ArrayList because the list from Arrays.asList has a fixed size, and add
        // on it throws UnsupportedOperationException.
        List<FavouriteBluetoothDevice> devices = new ArrayList<>(Arrays.asList(getFavouriteBluetoothDevices()));
        for (FavouriteBluetoothDevice favourite : devices) {
            // Example: a favourite stored as "AA:BB" with name "Car", and a new device "aa:bb"
            // named "Van". The favourite is renamed to "Van", keeps "AA:BB", and no entry is
            // added.
            if (device.getMac().equalsIgnoreCase(favourite.getMac())) {
                // Changes the object already in the array, so the array does not need to be
                // rebuilt. A null name on the new device overwrites the old name.
                favourite.setName(device.getName());
                return;
            }
        }
        devices.add(device);
        // Replaces the array with a new one, so arrays returned by the getter before this call do
        // not gain the new device.
        favouriteBluetoothDevices = devices.toArray(new FavouriteBluetoothDevice[0]);
    }

    /**
     * Makes the favourite with this MAC the last device; a MAC not among the favourites gets the
     * MAC as its name.
     */
    public void setLastBluetoothDeviceByMac(String mac) {
        // A null or empty MAC leaves the last device unchanged.
        if (TextUtils.isEmpty(mac)) {
            return;
        }
        // A copy, not the favourite itself: one object twice would be written as a JSON "$ref".
        FavouriteBluetoothDevice device = new FavouriteBluetoothDevice();
        device.setMac(mac);
        device.setName(mac);
        for (FavouriteBluetoothDevice favourite : getFavouriteBluetoothDevices()) {
            if (mac.equalsIgnoreCase(favourite.getMac())) {
                // Example: mac "aa:bb" with a favourite {"AA:BB", "Car"} gives {"AA:BB", "Car"}.
                // With no match the result is {"aa:bb", "aa:bb"}.
                device.setMac(favourite.getMac());
                device.setName(favourite.getName());
                // When MACs differ only in case, the first favourite in array order wins.
                break;
            }
        }
        lastBluetoothDevice = device;
    }

    /**
     * Marks the profile to be written by the next persist even if its JSON looks unchanged.
     */
    @JSONField(deserialize = false)
    public void setChanged(boolean changed) {
        // @JSONField(deserialize = false) tells fastjson not to set this flag while parsing, so a
        // profile read back from JSON never arrives already marked changed.
        this.changed = changed;
    }

    /**
     * Package-private, so only code in com.draronex.settings can read the flag.
     */
    boolean isChanged() {
        return changed;
    }

    public String getCulture() {
        return culture;
    }

    public void setCulture(String culture) {
        this.culture = culture;
    }

    public String getPreCulture() {
        return preCulture;
    }

    public void setPreCulture(String preCulture) {
        this.preCulture = preCulture;
    }

    public String getUnit() {
        return unit;
    }

    public void setUnit(String unit) {
        this.unit = unit;
    }

    public String getModel() {
        return model;
    }

    public void setModel(String model) {
        this.model = model;
    }

    public String getSerialNo() {
        return serialNo;
    }

    public void setSerialNo(String serialNo) {
        this.serialNo = serialNo;
    }

    public String getDeviceID() {
        return deviceID;
    }

    public void setDeviceID(String deviceID) {
        this.deviceID = deviceID;
    }

    public String getVciSerialNo() {
        return vciSerialNo;
    }

    public void setVciSerialNo(String vciSerialNo) {
        this.vciSerialNo = vciSerialNo;
    }

    public String getTel() {
        return tel;
    }

    public void setTel(String tel) {
        this.tel = tel;
    }

    public String getLogo1() {
        return logo1;
    }

    public void setLogo1(String logo1) {
        this.logo1 = logo1;
    }

    public String getLogo2() {
        return logo2;
    }

    public void setLogo2(String logo2) {
        this.logo2 = logo2;
    }

    public String getCheckBluetooth() {
        return checkBluetooth;
    }

    public void setCheckBluetooth(String checkBluetooth) {
        this.checkBluetooth = checkBluetooth;
    }

    public Boolean getDieselHybrid() {
        return dieselHybrid;
    }

    public void setDieselHybrid(Boolean dieselHybrid) {
        this.dieselHybrid = dieselHybrid;
    }

    public boolean getAutoDownloadAndInstallAvailableNewPackages() {
        return autoDownloadAndInstallAvailableNewPackages;
    }

    public void setAutoDownloadAndInstallAvailableNewPackages(boolean autoDownloadAndInstallAvailableNewPackages) {
        this.autoDownloadAndInstallAvailableNewPackages = autoDownloadAndInstallAvailableNewPackages;
    }

    public FavouriteBluetoothDevice getLastBluetoothDevice() {
        return lastBluetoothDevice;
    }

    public void setLastBluetoothDevice(FavouriteBluetoothDevice lastBluetoothDevice) {
        // Stores the given object itself, with no lookup among the favourites and no copy.
        this.lastBluetoothDevice = lastBluetoothDevice;
    }

    /**
     * Never null; an empty array when there are no favourites.
     */
    public FavouriteBluetoothDevice[] getFavouriteBluetoothDevices() {
        // Returns the stored array itself rather than a copy, so changes to its elements change
        // the profile. A null field yields a new empty array each time.
        return favouriteBluetoothDevices == null ? new FavouriteBluetoothDevice[0] : favouriteBluetoothDevices;
    }

    public void setFavouriteBluetoothDevices(FavouriteBluetoothDevice[] favouriteBluetoothDevices) {
        this.favouriteBluetoothDevices = favouriteBluetoothDevices;
    }

    /**
     * Static, so it can be created without a UserProfile. It is a plain name and MAC pair that the
     * helpers above compare by MAC.
     */
    public static class FavouriteBluetoothDevice {
        private String name;
        private String mac;

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getMac() {
            return mac;
        }

        public void setMac(String mac) {
            this.mac = mac;
        }
    }
}
