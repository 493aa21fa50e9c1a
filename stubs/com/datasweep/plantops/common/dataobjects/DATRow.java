// Stand-in for the server's client library (not the real class); see README.
package com.datasweep.plantops.common.dataobjects;

public class DATRow extends DKeyed {
    private long atDefinitionKey;
    private String[] values;

    public long getAtDefinitionKey() {
        return atDefinitionKey;
    }

    public void setAtDefinitionKey(long atDefinitionKey) {
        this.atDefinitionKey = atDefinitionKey;
    }

    public String[] getValues() {
        return values;
    }

    public void setValues(String[] values) {
        this.values = values;
    }
}
