// Stand-in for the server's client library (not the real class); see README.
package com.datasweep.plantops.common.dataobjects;

public class DOverrideValue {
    private long semanticPropertyKey;
    private short dataType;
    private short objectType;
    private String overrideDataValue;

    public long getSemanticPropertyKey() {
        return semanticPropertyKey;
    }

    public void setSemanticPropertyKey(long semanticPropertyKey) {
        this.semanticPropertyKey = semanticPropertyKey;
    }

    public short getDataType() {
        return dataType;
    }

    public void setDataType(short dataType) {
        this.dataType = dataType;
    }

    public short getObjectType() {
        return objectType;
    }

    public void setObjectType(short objectType) {
        this.objectType = objectType;
    }

    public String getOverrideDataValue() {
        return overrideDataValue;
    }

    public void setOverrideDataValue(String overrideDataValue) {
        this.overrideDataValue = overrideDataValue;
    }
}
