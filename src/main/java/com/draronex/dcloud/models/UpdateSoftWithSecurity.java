package com.draronex.dcloud.models;

import java.io.Serializable;

/**
 * One component the upgrade check offers: a file of one version of a package (SoftName), where
 * to fetch it and what it must measure.
 */
public class UpdateSoftWithSecurity implements Serializable {
    public String SoftName;
    public String Version;
    public String FileName;
    public String Url;
    public long Size;
    public String MD5;
}
