package com.draronex.dcloud.models;

/**
 * An ECU data file listing query, as the page sends it: the folder (a key prefix ending in "/"),
 * the key to list after and the page size.
 */
public class ListFileParameter extends BaseParameter {
    public String prefix;
    public String marker;
    public int maxKeys;
}
