package com.draronex.dcloud.models;

import java.io.Serializable;

public class AreaAllowInfoServiceResult implements Serializable {
    /**
     * What the user's area is allowed to use.
     */
    public static class AllowInfo implements Serializable {
    }
}
