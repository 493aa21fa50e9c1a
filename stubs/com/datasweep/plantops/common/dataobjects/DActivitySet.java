// Stand-in for the server's client library (not the real class); see README.
package com.datasweep.plantops.common.dataobjects;

public class DActivitySet extends DKeyed {
    private DActivitySetStep[] steps;

    public DActivitySetStep[] getSteps() {
        return steps;
    }

    public void setSteps(DActivitySetStep[] steps) {
        this.steps = steps;
    }
}
