/*
 * A result holding two text fields, data and msg, both null until set.
 */
package com.draronex.dcloud.models;

import java.io.Serializable;

public class ExpertLoginTypeServiceResult implements Serializable {
    public String data;
    public String msg;
}
