/*
 * Adds Phone, CheckCode, SerialNo and ActivateCode to BaseParameter's fields.
 */
package com.draronex.dcloud.models;

public class RegisterParameter extends BaseParameter {
    public String Phone;
    public String CheckCode;
    public String SerialNo;
    public String ActivateCode;
}
