package com.draronex.dcloud.models;

/**
 * Asks the cloud to send a check code to an e-mail address.
 */
public class EmailCheckParmeter extends PadCloudWebServiceParameter {
    public String Email;
}
