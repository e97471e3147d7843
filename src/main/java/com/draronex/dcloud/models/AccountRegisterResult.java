/*
 * Holds the outcome of an account registration: a success flag and the client ID, read and written
 * through plain getters and setters.
 */
package com.draronex.dcloud.models;

public class AccountRegisterResult {
    private boolean IsOK;
    private String ClientID;

    public AccountRegisterResult(){}

    public boolean isIsOK() {
        return IsOK;
    }

    public void setIsOK(boolean IsOK) {
        this.IsOK = IsOK;
    }

    public String getClientID() {
        return ClientID;
    }

    public void setClientID(String ClientID) {
        this.ClientID = ClientID;
    }

}
