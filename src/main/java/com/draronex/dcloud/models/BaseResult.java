/*
 * Root of result types, so printing a result yields its fastjson JSON.
 */
package com.draronex.dcloud.models;

import com.alibaba.fastjson.JSON;

import java.io.Serializable;

public class BaseResult implements Serializable {

    @Override
    public String toString() {
        return JSON.toJSONString(this);
    }

}
