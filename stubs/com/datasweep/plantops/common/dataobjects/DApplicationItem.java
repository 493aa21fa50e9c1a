// Stand-in for the server's client library (not the real class); see README.
package com.datasweep.plantops.common.dataobjects;

public class DApplicationItem {
    private long key;
    private short ownerType;
    private long ownerKey;
    private short objectType;
    private long objectKey;
    private DApplicationItem[] DApplicationItems;
    private DConfigurationProperty[] DConfigurationProperties;

    public long getKey() {
        return key;
    }

    public void setKey(long key) {
        this.key = key;
    }

    public short getOwnerType() {
        return ownerType;
    }

    public void setOwnerType(short ownerType) {
        this.ownerType = ownerType;
    }

    public long getOwnerKey() {
        return ownerKey;
    }

    public void setOwnerKey(long ownerKey) {
        this.ownerKey = ownerKey;
    }

    public short getObjectType() {
        return objectType;
    }

    public void setObjectType(short objectType) {
        this.objectType = objectType;
    }

    public long getObjectKey() {
        return objectKey;
    }

    public void setObjectKey(long objectKey) {
        this.objectKey = objectKey;
    }

    public DApplicationItem[] getDApplicationItems() {
        return DApplicationItems;
    }

    public void setDApplicationItems(DApplicationItem[] DApplicationItems) {
        this.DApplicationItems = DApplicationItems;
    }

    public DConfigurationProperty[] getDConfigurationProperties() {
        return DConfigurationProperties;
    }

    public void setDConfigurationProperties(DConfigurationProperty[] DConfigurationProperties) {
        this.DConfigurationProperties = DConfigurationProperties;
    }
}
