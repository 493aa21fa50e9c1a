// Stand-in for the server's client library (not the real class); see README.
package com.datasweep.plantops.common.dataobjects;

public class DUDAInstance {
    private long ownerKey;
    private short ownerType;
    private DUDAInstanceItem[] dataItems;

    public long getOwnerKey() {
        return ownerKey;
    }

    public void setOwnerKey(long ownerKey) {
        this.ownerKey = ownerKey;
    }

    public short getOwnerType() {
        return ownerType;
    }

    public void setOwnerType(short ownerType) {
        this.ownerType = ownerType;
    }

    public DUDAInstanceItem[] getDataItems() {
        return dataItems;
    }

    public void setDataItems(DUDAInstanceItem[] dataItems) {
        this.dataItems = dataItems;
    }
}
