package com.draronex.dcloud.models;

/**
 * An ECU data file score query, as the page sends it: the file's key and the user's score (1 to
 * 5; 0 only asks for the counts).
 */
public class UserScoreParameter extends BaseParameter {
    public String url;
    public int score;
}
