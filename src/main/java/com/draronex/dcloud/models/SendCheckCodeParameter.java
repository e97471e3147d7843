/*
 * Adds Phone, SerialNo, Hwid and Type to BaseParameter's fields.
 */
package com.draronex.dcloud.models;

public class SendCheckCodeParameter extends BaseParameter {
    public String Phone;
    public String SerialNo;
    public String Hwid;
    public String Type;
}
