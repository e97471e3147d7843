package com.draronex.dcloud.models;

import java.io.Serializable;
import java.util.List;

/**
 * The diagnostic functions the product supports in one culture.
 */
public class DiagnosticDecouplingResult implements Serializable {
    public String CultureInfo;
    public List<String> Functions;
}
