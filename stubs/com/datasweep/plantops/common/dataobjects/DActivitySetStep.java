// Stand-in for the server's client library (not the real class); see README.
package com.datasweep.plantops.common.dataobjects;

public class DActivitySetStep extends DKeyed {
    private DActivitySetStepBlobData activityBlob;
    private DActivitySetStepBlobData inputMappingBlob;
    private DActivitySetStepBlobData outputMappingBlob;

    public DActivitySetStepBlobData getActivityBlob() {
        return activityBlob;
    }

    public void setActivityBlob(DActivitySetStepBlobData activityBlob) {
        this.activityBlob = activityBlob;
    }

    public DActivitySetStepBlobData getInputMappingBlob() {
        return inputMappingBlob;
    }

    public void setInputMappingBlob(DActivitySetStepBlobData inputMappingBlob) {
        this.inputMappingBlob = inputMappingBlob;
    }

    public DActivitySetStepBlobData getOutputMappingBlob() {
        return outputMappingBlob;
    }

    public void setOutputMappingBlob(DActivitySetStepBlobData outputMappingBlob) {
        this.outputMappingBlob = outputMappingBlob;
    }
}
