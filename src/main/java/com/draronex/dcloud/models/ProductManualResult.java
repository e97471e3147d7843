package com.draronex.dcloud.models;

import java.io.Serializable;

/** The product manual the cloud offers: where to fetch it. */
public class ProductManualResult implements Serializable {
    public String Url;
}
