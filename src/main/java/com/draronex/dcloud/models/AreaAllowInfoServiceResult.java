package com.draronex.dcloud.models;

import java.io.Serializable;

/**
 * What the cloud allows the account's area: its diagnosis allowance.
 */
public class AreaAllowInfoServiceResult implements Serializable {

    public AllowInfo Info;

    /**
     * What the user's area is allowed to use.
     */
    public static class AllowInfo implements Serializable {
        /** Whether the area counts the diagnosis starts against an allowance. */
        public boolean IsLimit;
        /** How many diagnosis starts the area allows (when it counts them). */
        public int AllowTimes;
        /** The diagnosis starts counted on this device. */
        public int Times;
    }
}
