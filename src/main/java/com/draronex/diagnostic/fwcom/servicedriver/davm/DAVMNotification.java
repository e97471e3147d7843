package com.draronex.diagnostic.fwcom.servicedriver.davm;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.annotation.JSONField;
import com.draronex.diagnostic.fwcom.ServiceInvokeNotification;

import io.netty.util.Recycler;

import java.util.Date;

/**
 * A message the diagnostic VM sends to the app: application id, time, type, code and the content
 * as Base64. Pooled: take one with newInstance and give it back with recycle.
 */
public class DAVMNotification extends ServiceInvokeNotification {
    private static final Recycler<DAVMNotification> RECYCLER = new Recycler<DAVMNotification>() {
        @Override
        protected DAVMNotification newObject(Recycler.Handle<DAVMNotification> handle) {
            DAVMNotification notification = new DAVMNotification();
            notification.recyclerHandle = handle;
            return notification;
        }
    };

    @JSONField(serialize = false, deserialize = false)
    private Recycler.Handle<DAVMNotification> recyclerHandle;
    private String appId;
    private Date messageTime;
    private int messageType;
    private int messageCode;
    private String messageContent;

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

    public String getMessageContent() {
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

    public void setMessageContent(String messageContent) {
        this.messageContent = messageContent;
    }

    public static DAVMNotification newInstance() {
        return RECYCLER.get();
    }

    /**
     * Clears the fields and returns a pooled instance to the pool.
     */
    public void recycle() {
        appId = null;
        messageTime = null;
        messageType = 0;
        messageCode = 0;
        messageContent = null;
        if (recyclerHandle != null) {
            recyclerHandle.recycle(this);
        }
    }

    public String toJson() {
        return JSON.toJSONString(this);
    }

    /**
     * The notification that {@link #toJson()} wrote (not pooled; recycle leaves it alone).
     */
    public static DAVMNotification fromJson(String json) {
        return JSON.parseObject(json, DAVMNotification.class);
    }
}
