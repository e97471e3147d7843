/*
 * Adds the feedback's details to PadCloudWebServiceParameter; Imgs is an array of strings.
 */
package com.draronex.dcloud.models;

public class FeedBackParameter extends PadCloudWebServiceParameter {
    public String BackType;
    public String SNo;
    public String Content;
    public String[] Imgs;
    public String Contact;
    public String Model;
    public String AppVer;
    public String UiVer;
    public String Path;
}
