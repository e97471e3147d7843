/*
 * Adds IdToken to FCABaseResult, whose code starts at -1 until set.
 */
package com.draronex.dcloud.oem.fca.model;

public class FCALoginResult extends FCABaseResult {
    public String IdToken;
}
