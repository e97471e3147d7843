/*
 * Adds serial number, page size, page index and file name to PadCloudWebServiceParameter.
 */
package com.draronex.dcloud.models;

public class ListQCFileParameter extends PadCloudWebServiceParameter {
    public String SerialNo;
    public int PageSize;
    public int PageIndex;
    public String FileName;
}
