// Stand-in for the server's client library (not the real class); see README.
package com.datasweep.plantops.common.dataobjects;

public class DFSMConfigurationItem {
    private long key;
    private long FSMKey;

    public long getKey() {
        return key;
    }

    public void setKey(long key) {
        this.key = key;
    }

    public long getFSMKey() {
        return FSMKey;
    }

    public void setFSMKey(long FSMKey) {
        this.FSMKey = FSMKey;
    }
}
