/*
 * A plain mutable record of one registered applicant, holding its id, callback binder, optional
 * notify action, registration time and an opaque user state object, all set through setters with
 * no checks.
 */
package com.draronex.sharedres_core.server;

import com.draronex.sharedres_core.IResApplicant;

import java.util.Date;

public class ClientInfo {

    // 客户端ID
    private String id;

    // 客户端广播通知动作
    private String notifyAction;

    // 客户端实现
    private IResApplicant client;

    // 注册时间
    private Date registeredTime;

    // 用户状态数据
    private Object userState;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getNotifyAction() {
        return notifyAction;
    }

    public void setNotifyAction(String notifyAction) {
        // The server registers each applicant with a null notify action, so readers must allow for
        // null.
        this.notifyAction = notifyAction;
    }

    public IResApplicant getClient() {
        return client;
    }

    public void setClient(IResApplicant client) {
        this.client = client;
    }

    public Date getRegisteredTime() {
        return registeredTime;
    }

    /**
     * The server sets this to the time of the registerApplicant call, taken from its own clock.
     */
    public void setRegisteredTime(Date registeredTime) {
        this.registeredTime = registeredTime;
    }

    public Object getUserState() {
        return userState;
    }

    public void setUserState(Object userState) {
        this.userState = userState;
    }
}
