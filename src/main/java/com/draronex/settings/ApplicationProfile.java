/*
 * Holds the whole stored profile as one fastjson bean: ApplicationProfileStorage writes it through
 * its getters to the profile file and ApplicationProfileDefaultValueParser rebuilds it from merged
 * JSON, so each getter and setter name is also a JSON key.
 */
package com.draronex.settings;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.serializer.SerializerFeature;

/**
 * The stored settings: the model profile, the user profile and the app's identity at the time of
 * the last read. Its JSON is what the page reads and sends back.
 */
public class ApplicationProfile {
    private ModelProfile modelProfile;
    private UserProfile userProfile;
    /**
     * Zero when absent from the stored JSON, since defaults are laid only under the model and user
     * profiles.
     */
    private int appVersionCode;
    private String appVersionName;
    private String appModel;
    private String channelName;

    public ModelProfile getModelProfile() {
        return modelProfile;
    }

    public void setModelProfile(ModelProfile modelProfile) {
        this.modelProfile = modelProfile;
    }

    public UserProfile getUserProfile() {
        return userProfile;
    }

    public void setUserProfile(UserProfile userProfile) {
        this.userProfile = userProfile;
    }

    public int getAppVersionCode() {
        return appVersionCode;
    }

    public void setAppVersionCode(int appVersionCode) {
        this.appVersionCode = appVersionCode;
    }

    public String getAppVersionName() {
        return appVersionName;
    }

    public void setAppVersionName(String appVersionName) {
        this.appVersionName = appVersionName;
    }

    public String getAppModel() {
        return appModel;
    }

    public void setAppModel(String appModel) {
        this.appModel = appModel;
    }

    public String getChannelName() {
        return channelName;
    }

    public void setChannelName(String channelName) {
        this.channelName = channelName;
    }

    @Override
    public String toString() {
        return JSON.toJSONString(this, SerializerFeature.DisableCircularReferenceDetect);
    }
}
