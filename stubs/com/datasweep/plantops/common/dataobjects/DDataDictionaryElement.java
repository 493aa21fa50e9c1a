// Stand-in for the server's client library (not the real class); see README.
package com.datasweep.plantops.common.dataobjects;

public class DDataDictionaryElement extends DKeyed {
    private long dataDictionaryClassKey;
    private short dataType;

    public long getDataDictionaryClassKey() {
        return dataDictionaryClassKey;
    }

    public void setDataDictionaryClassKey(long dataDictionaryClassKey) {
        this.dataDictionaryClassKey = dataDictionaryClassKey;
    }

    public short getDataType() {
        return dataType;
    }

    public void setDataType(short dataType) {
        this.dataType = dataType;
    }
}
