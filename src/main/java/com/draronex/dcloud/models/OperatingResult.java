/*
 * Wraps a service reply with a body of any type T, an error code and a message. Zero means
 * success.
 */
package com.draronex.dcloud.models;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.annotation.JSONField;

import java.io.Serializable;

public  class OperatingResult<T> implements Serializable {

    /**
     * The alternateNames let fastjson fill these fields from replies that use code, data, Body or
     * msg keys instead.
     */
    @JSONField(alternateNames = {"code", "Code"})
    public int ErrorCode;

    @JSONField(alternateNames = {"data", "Body"})
    public T Result;

    @JSONField(alternateNames = "msg")
    public String Message;


    public OperatingResult() {

    }

    public OperatingResult(int errorCode) {
        this.ErrorCode = errorCode;
    }

    public boolean isSuccess() {
        return ErrorCode == 0;
    }


    @Override
    public String toString() {
        return JSON.toJSONString(this);
    }

}
