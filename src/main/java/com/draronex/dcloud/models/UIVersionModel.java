package com.draronex.dcloud.models;

import java.io.Serializable;

/**
 * The latest UI package the cloud offers.
 */
public class UIVersionModel implements Serializable {
    public String url;
    public String ver;
}
