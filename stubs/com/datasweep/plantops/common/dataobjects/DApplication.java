// Stand-in for the server's client library (not the real class); see README.
package com.datasweep.plantops.common.dataobjects;

public class DApplication extends DKeyed {
    private DApplicationItem[] DApplicationItems;

    public DApplicationItem[] getDApplicationItems() {
        return DApplicationItems;
    }

    public void setDApplicationItems(DApplicationItem[] DApplicationItems) {
        this.DApplicationItems = DApplicationItems;
    }
}
