/*
 * A result holding one public field, BindDateTime, kept as plain text.
 */
package com.draronex.dcloud.models;

import java.io.Serializable;

public class AdasActivateServiceResult implements Serializable {
    public String BindDateTime;
}
