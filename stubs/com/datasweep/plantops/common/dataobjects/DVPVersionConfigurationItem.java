// Stand-in for the server's client library (not the real class); see README.
package com.datasweep.plantops.common.dataobjects;

public class DVPVersionConfigurationItem {
    private long key;
    private long VPVersionConfigurationKey;

    public long getKey() {
        return key;
    }

    public void setKey(long key) {
        this.key = key;
    }

    public long getVPVersionConfigurationKey() {
        return VPVersionConfigurationKey;
    }

    public void setVPVersionConfigurationKey(long VPVersionConfigurationKey) {
        this.VPVersionConfigurationKey = VPVersionConfigurationKey;
    }
}
