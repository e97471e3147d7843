/*
 * Keeps the device's last known position as JSON text in a cache file and reads it back. A single
 * shared instance is created on the first getInstance call. reportLastKnownLocation queries the
 * LocationManager and passes the result to report, which writes the cache; getLastPositionData
 * returns its contents.
 */
package com.peldatix;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.draronex.appcore.common.GeoPosition;
import com.draronex.diagnostic.fs.PositionCacheFileManager;
import com.draronex.diagnostic.fwcom.io.FileUtils;

import java.io.File;

public class PositionReporter {

    private Context context;
    private String cacheFile;

    static PositionReporter instance;

    /**
     * Each call replaces the stored context with the caller's, but the cache path stays the one
     * resolved from the first context in the constructor.
     */
    public synchronized static PositionReporter getInstance(Context context) {
        if (instance == null) {
            instance = new PositionReporter(context);
        } else {
            instance.setContext(context);
        }
        return instance;
    }

    private PositionReporter(Context context) {
        setContext(context);
        this.cacheFile = PositionCacheFileManager.getLocationCacheFile(this.context);
    }

    private void setContext(Context context) {
        this.context = context;
    }

    public void report(String address) {
        // A null or empty address is ignored, so the previously cached position survives.
        if (TextUtils.isEmpty(address)) {
            return ;
        }

        FileUtils.writeFile(this.cacheFile, address, false, "UTF-8");
    }

    /**
     * Reports the device's last known location (GPS, else network) as a GeoPosition. Without one,
     * or without the location permission, the last report stays.
     */
    public void reportLastKnownLocation() {
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        try {
            // GPS is asked first; the network provider serves only when GPS has no fix recorded.
            Location location = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
            if (location == null) {
                location = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
            }
            if (location != null) {
                GeoPosition position = new GeoPosition();
                position.longitude = location.getLongitude();
                position.latitude = location.getLatitude();
                report(JSON.toJSONString(position));
            }
        } catch (SecurityException e) {
            e.printStackTrace();
        }
    }

    /**
     * The last address reported (the JSON of a position), or null when none is cached.
     */
    public String getLastPositionData() {
        File file = new File(this.cacheFile);
        // A missing path or a directory gives null without reading, and an empty file also maps to
        // null.
        String text = file.isFile() ? FileUtils.readAllText(file, "UTF-8") : null;
        return TextUtils.isEmpty(text) ? null : text;
    }

}
