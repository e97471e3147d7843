package com.draronex.dcloud.models;

import java.io.Serializable;

/**
 * Score, use and download counts of an ECU data file.
 */
public class UserScoreResult implements Serializable {
    public int download_count;
    public long lastModified;
    public String md5;
    public String url;
    public double score;
    public long size;
    public int use_count;
}
