package com.draronex.dcloud.models;

/**
 * An ECU data file listing query, as the page sends it.
 */
public class ListFileParameter extends BaseParameter {
}
