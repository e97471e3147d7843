/*
 * Adds sgwChallengeResponse and sessionID to FCABaseResult, whose code starts at -1.
 */
package com.draronex.dcloud.oem.fca.model;

public class FCAADRequestResult extends FCABaseResult {
    public String sgwChallengeResponse;
    public String sessionID;
}
