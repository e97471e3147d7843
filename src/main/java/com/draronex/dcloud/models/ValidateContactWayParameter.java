/*
 * Adds Email, Phone and ClientID to PadCloudWebServiceParameter's session fields.
 */
package com.draronex.dcloud.models;

public class ValidateContactWayParameter extends PadCloudWebServiceParameter {
    public String Email;
    public String Phone;
    public String ClientID;
}
