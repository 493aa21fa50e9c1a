// Stand-in for the server's client library (not the real class); see README.
package com.datasweep.plantops.common.dataobjects;

public class DFSMConfiguration extends DKeyed {
    private DFSMConfigurationItem[] FSMConfigurationItems;

    public DFSMConfigurationItem[] getFSMConfigurationItems() {
        return FSMConfigurationItems;
    }

    public void setFSMConfigurationItems(DFSMConfigurationItem[] FSMConfigurationItems) {
        this.FSMConfigurationItems = FSMConfigurationItems;
    }
}
