package com.draronex.dcloud.parameter;

/**
 * Asks the cloud for an OSS upload authorization for one file.
 */
public class GetOSSAuthorizeParameter extends SessionParameter {
    public String OSSFilePath;
    public String LocalFilePath;
    public String BusType;
    public int AccessType;
    public boolean UseClientKey;
}
