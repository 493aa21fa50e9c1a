// Stand-in for the server's client library (not the real class); see README.
package com.datasweep.plantops.common.dataobjects;

public class DOperation extends DKeyed {
    private DParameter[] parameters;

    public DParameter[] getParameters() {
        return parameters;
    }

    public void setParameters(DParameter[] parameters) {
        this.parameters = parameters;
    }
}
