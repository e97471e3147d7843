/*
 * One page as public fields; marker and maxKeys share their names with ListFileParameter's fields.
 */
package com.draronex.dcloud.models;

import java.io.Serializable;

/**
 * One page of an ECU data file listing.
 */
public class ListFileResult implements Serializable {
    public String parent_abs_path;
    public String[] commonPrefixes;
    public String marker;
    public int maxKeys;
    public String nextMarker;
    public ObjectSummary[] objectSummaries;

    /**
     * One listed object: its url and a localExists flag, false unless set.
     */
    public static class ObjectSummary implements Serializable {
        public String url;
        public boolean localExists;
    }
}
