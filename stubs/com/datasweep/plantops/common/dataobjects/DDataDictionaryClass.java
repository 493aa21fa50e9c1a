// Stand-in for the server's client library (not the real class); see README.
package com.datasweep.plantops.common.dataobjects;

public class DDataDictionaryClass extends DKeyed {
    private String nameSpace;
    private DDataDictionaryElement[] dataDictionaryElements;

    public DDataDictionaryElement[] getDataDictionaryElements() {
        return dataDictionaryElements;
    }

    public void setDataDictionaryElements(DDataDictionaryElement[] dataDictionaryElements) {
        this.dataDictionaryElements = dataDictionaryElements;
    }

    public String getNameSpace() {
        return nameSpace;
    }

    public void setNameSpace(String nameSpace) {
        this.nameSpace = nameSpace;
    }
}
