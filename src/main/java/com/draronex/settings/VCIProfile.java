package com.draronex.settings;

import com.draronex.dcloud.models.VCIVersionResult;

import java.util.List;

/**
 * The VCI firmware files the cloud last listed as current.
 */
public class VCIProfile {
    private List<VCIVersionResult.BinsInfo> vciConfigs;

    public List<VCIVersionResult.BinsInfo> getVciConfigs() {
        return vciConfigs;
    }

    public void setVciConfigs(List<VCIVersionResult.BinsInfo> vciConfigs) {
        this.vciConfigs = vciConfigs;
    }
}
