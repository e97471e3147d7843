package com.draronex.diagnostic.fwcom.channel;

import android.text.TextUtils;

/**
 * The sales channel (region) of the device and the cloud host that serves it.
 */
public class ChannelInfo {
    public String name;
    public String host;
    /** True when name and host came from the stored preferences. */
    public boolean isFromCache;

    /**
     * A channel needs a host; its name may be empty (the default channel) but not missing.
     */
    public boolean isValid() {
        return name != null && !TextUtils.isEmpty(host);
    }
}
