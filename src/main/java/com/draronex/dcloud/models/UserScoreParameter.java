package com.draronex.dcloud.models;

/**
 * An ECU data file score query, as the page sends it.
 */
public class UserScoreParameter extends BaseParameter {
}
