package com.draronex.dcloud.oem.fca.model;

import com.alibaba.fastjson.JSON;

import java.io.Serializable;

/**
 * Result of an FCA AutoAuth call. code stays -1 until a call sets it.
 */
public class FCABaseResult implements Serializable {
    public int code = -1;
    public String msg;

    public FCABaseResult() {
    }

    public FCABaseResult(int code) {
        this.code = code;
    }

    public FCABaseResult(int code, String msg) {
        this.code = code;
        this.msg = msg;
    }

    @Override
    public String toString() {
        return JSON.toJSONString(this);
    }
}
