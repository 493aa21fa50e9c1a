// Stand-in for the server's client library (not the real class); see README.
package com.datasweep.plantops.common.dataobjects;

public class DLabelVariable {
    private long key;
    private String name;
    private long localeKey;
    private long labelDataDefinitionKey;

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

    public long getLocaleKey() {
        return localeKey;
    }

    public void setLocaleKey(long localeKey) {
        this.localeKey = localeKey;
    }

    public long getLabelDataDefinitionKey() {
        return labelDataDefinitionKey;
    }

    public void setLabelDataDefinitionKey(long labelDataDefinitionKey) {
        this.labelDataDefinitionKey = labelDataDefinitionKey;
    }
}
