// Stand-in for the server's client library (not the real class); see README.
package com.datasweep.plantops.common.dataobjects;

public class DUDADefinition extends DKeyed {
    private DUDADefinitionItem[] items;

    public DUDADefinitionItem[] getItems() {
        return items;
    }

    public void setItems(DUDADefinitionItem[] items) {
        this.items = items;
    }
}
