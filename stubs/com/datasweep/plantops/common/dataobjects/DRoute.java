// Stand-in for the server's client library (not the real class); see README.
package com.datasweep.plantops.common.dataobjects;

public class DRoute extends DKeyed {
    private DRouteStep[] steps;

    public DRouteStep[] getSteps() {
        return steps;
    }

    public void setSteps(DRouteStep[] steps) {
        this.steps = steps;
    }
}
