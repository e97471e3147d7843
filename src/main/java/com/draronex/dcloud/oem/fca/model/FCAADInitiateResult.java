/*
 * Adds oemBuffer and sessionID to FCABaseResult, whose code starts at -1.
 */
package com.draronex.dcloud.oem.fca.model;

public class FCAADInitiateResult extends FCABaseResult {
    public String oemBuffer;
    public String sessionID;
}
