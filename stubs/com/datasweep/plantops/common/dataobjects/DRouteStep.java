// Stand-in for the server's client library (not the real class); see README.
package com.datasweep.plantops.common.dataobjects;

public class DRouteStep {
    private long key;
    private String name;
    private Long operationKey;

    public long getKey() {
        return key;
    }

    public void setKey(long key) {
        this.key = key;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Long getOperationKey() {
        return operationKey;
    }

    public void setOperationKey(Long operationKey) {
        this.operationKey = operationKey;
    }
}
