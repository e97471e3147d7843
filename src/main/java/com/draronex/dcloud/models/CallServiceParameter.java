package com.draronex.dcloud.models;

/**
 * A call the diagnostic VM routes to a named cloud service.
 */
public class CallServiceParameter extends PadCloudWebServiceParameter {
    public String ServiceName;
    public String Invoke;
    public String Content;
    public String ContentType;
}
