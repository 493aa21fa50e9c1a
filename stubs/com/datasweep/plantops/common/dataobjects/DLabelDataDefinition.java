// Stand-in for the server's client library (not the real class); see README.
package com.datasweep.plantops.common.dataobjects;

public class DLabelDataDefinition extends DKeyed {
    private DLabelVariable[] DLabelVariables;

    public DLabelVariable[] getDLabelVariables() {
        return DLabelVariables;
    }

    public void setDLabelVariables(DLabelVariable[] DLabelVariables) {
        this.DLabelVariables = DLabelVariables;
    }
}
