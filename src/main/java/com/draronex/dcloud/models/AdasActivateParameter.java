/*
 * Adds part serial number, activate code and pad serial number to PadCloudWebServiceParameter.
 */
package com.draronex.dcloud.models;

public class AdasActivateParameter extends PadCloudWebServiceParameter {
    public String PartSerialNo;
    public String ActivateCode;
    public String PadSerialNo;
}
