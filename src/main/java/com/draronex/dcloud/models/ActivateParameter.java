/*
 * Carries the fields sent to activate a product on a device, on top of the session and culture
 * fields inherited from PadCloudWebServiceParameter.
 */
package com.draronex.dcloud.models;

import com.draronex.diagnostic.fwcom.DeviceCompat;

import java.io.Serializable;

public class ActivateParameter extends PadCloudWebServiceParameter implements Serializable{

    public String ProductID;
    public String ThirdCode;
    public String SerialNo;
    public String ActivateCode;
    public String AccountName;
    public String NickName;
    public String Phone;
    public String Station;
    public String StationName;
    public String Password;
    public String CountryCode;

    public ActivateParameter() {
        // CountryCode stays null when no channel info is present.
        if (DeviceCompat.getChannelInfo() != null) {
            this.CountryCode = DeviceCompat.getChannelInfo().name;
        }
    }

}
