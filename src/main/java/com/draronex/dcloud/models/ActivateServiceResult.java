/*
 * A result holding one public field, ClientID, which is null until set.
 */
package com.draronex.dcloud.models;

import java.io.Serializable;

public class ActivateServiceResult implements Serializable {
    public String ClientID;
}
