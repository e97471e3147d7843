package com.draronex.appcore.common;

/**
 * The last position the location reporter stored (parsed from its JSON text), sent to the page
 * as it is.
 */
public class GeoPosition {
    public double longitude;
    public double latitude;
    /** The address the position was resolved to, when known. */
    public String address;
}
