/*
 * Root of request parameter types, printed as their fastjson JSON form.
 */
package com.draronex.dcloud.models;

import com.alibaba.fastjson.JSON;

import java.io.Serializable;

public class BaseParameter implements Serializable {

    @Override
    public String toString() {
        return JSON.toJSONString(this);
    }

}
