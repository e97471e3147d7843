package com.draronex.dcloud.models;

/**
 * Asks the cloud to send a check code to a phone number.
 */
public class PhoneCheckCodeParameter extends PadCloudWebServiceParameter {
    public String Phone;
}
