package com.draronex.appcore.bpic;

/** The BPIC menu icons and links. */
public class BpicManager {

    public boolean isBPIC(String iconName) {
        throw new UnsupportedOperationException();
    }

    public String appendBPICUrl(String appId, String valueId) {
        throw new UnsupportedOperationException();
    }
}
