/*
 * The data of UICloudService.checkAppVersion's answer; NeedUpgrade is a Boolean object, so it
 * stays null unless set.
 */
package com.draronex.dcloud.models;

import java.io.Serializable;

public class CheckAppVersionServiceResult implements Serializable {
    public Boolean NeedUpgrade;
    public String Description;
    public String NewVersion;
    public String URL;
}
