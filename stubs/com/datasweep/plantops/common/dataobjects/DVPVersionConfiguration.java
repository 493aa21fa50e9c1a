// Stand-in for the server's client library (not the real class); see README.
package com.datasweep.plantops.common.dataobjects;

public class DVPVersionConfiguration extends DKeyed {
    private DVPVersionConfigurationItem[] VPVersionConfigurationItems;

    public DVPVersionConfigurationItem[] getVPVersionConfigurationItems() {
        return VPVersionConfigurationItems;
    }

    public void setVPVersionConfigurationItems(DVPVersionConfigurationItem[] VPVersionConfigurationItems) {
        this.VPVersionConfigurationItems = VPVersionConfigurationItems;
    }
}
