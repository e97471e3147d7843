package com.draronex.dcloud.models;

import java.io.Serializable;

/** One maintenance document the cloud offers: its title and where to fetch it. */
public class MaintainDoc implements Serializable {
    public String Title;
    public String Url;
}
