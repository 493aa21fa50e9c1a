// Stand-in for the server's client library (not the real class); see README.
package com.datasweep.plantops.common.dataobjects;

public class DFlexibleStateModel extends DKeyed {
    private long[] semanticPropertyKeys;
    private DOverrideValue[] overrideValues;

    public long[] getSemanticPropertyKeys() {
        return semanticPropertyKeys;
    }

    public void setSemanticPropertyKeys(long[] semanticPropertyKeys) {
        this.semanticPropertyKeys = semanticPropertyKeys;
    }

    public DOverrideValue[] getOverrideValues() {
        return overrideValues;
    }

    public void setOverrideValues(DOverrideValue[] overrideValues) {
        this.overrideValues = overrideValues;
    }
}
