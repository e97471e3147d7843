/*
 * Carries the four values UICloudService.activateAccount posts as the form fields hwid, pwd,
 * serialNo and accountNumber; the constructor sets all four.
 */
package com.draronex.dcloud.models;

public class AccountActivateParameter extends BaseParameter {
    public String hwid;
    public String pwd;
    public String serialNo;
    public String accountNumber;

    public AccountActivateParameter(String hwid, String pwd, String serialNo, String accountNumber) {
        this.hwid = hwid;
        this.pwd = pwd;
        this.serialNo = serialNo;
        this.accountNumber = accountNumber;
    }
}
