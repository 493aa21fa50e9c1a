// Stand-in for the server's client library (not the real class); see README.
package com.datasweep.plantops.common.dataobjects;

public class DLocation extends DKeyed {
    private long parentLocationKey;

    public long getParentLocationKey() {
        return parentLocationKey;
    }

    public void setParentLocationKey(long parentLocationKey) {
        this.parentLocationKey = parentLocationKey;
    }
}
