/*
 * Adds five text fields, from AType to StationName, to PadCloudWebServiceParameter's session
 * fields.
 */
package com.draronex.dcloud.models;

public class ThirdActivateAccountParameter extends PadCloudWebServiceParameter {
    public String AType;
    public String SerialNo;
    public String ThirdCode;
    public String Station;
    public String StationName;
}
