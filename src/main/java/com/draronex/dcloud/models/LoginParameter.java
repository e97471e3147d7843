package com.draronex.dcloud.models;

/**
 * The cloud's sign-in: the device (serial number and client id) signs in for its account. A
 * SessionID still held is sent along.
 */
public class LoginParameter extends PadCloudWebServiceParameter {
    public String SerialNo;
    public String ClientID;
    public String ProductID;
    public String AppVersion;
    public String UIVersion;
}
