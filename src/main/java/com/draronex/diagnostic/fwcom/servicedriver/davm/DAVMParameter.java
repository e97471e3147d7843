package com.draronex.diagnostic.fwcom.servicedriver.davm;

import java.util.Date;

/**
 * A message the app sends to the diagnostic VM: the package's application id, time, type, code and
 * the raw content.
 */
public class DAVMParameter {
    private String appId;
    private Date messageTime;
    private int messageType;
    private int messageCode;
    private byte[] messageContent;

    public String getAppId() {
        return appId;
    }

    public Date getMessageTime() {
        return messageTime;
    }

    public int getMessageType() {
        return messageType;
    }

    public int getMessageCode() {
        return messageCode;
    }

    public byte[] getMessageContent() {
        return messageContent;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public void setMessageTime(Date messageTime) {
        this.messageTime = messageTime;
    }

    public void setMessageType(int messageType) {
        this.messageType = messageType;
    }

    public void setMessageCode(int messageCode) {
        this.messageCode = messageCode;
    }

    public void setMessageContent(byte[] messageContent) {
        this.messageContent = messageContent;
    }
}
