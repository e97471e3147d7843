package com.draronex.dcloud.models;

import java.io.Serializable;

/**
 * A result as code (0 is success), message and data.
 */
public class StateResult<T> implements Serializable {
    public int code;
    public String msg;
    public T data;
}
