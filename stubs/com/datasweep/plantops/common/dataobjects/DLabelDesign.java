// Stand-in for the server's client library (not the real class); see README.
package com.datasweep.plantops.common.dataobjects;

public class DLabelDesign extends DKeyed {
    private String labelDesignName;
    private String labelDesignRevision;
    private byte[] blobData;

    public String getLabelDesignName() {
        return labelDesignName;
    }

    public void setLabelDesignName(String labelDesignName) {
        this.labelDesignName = labelDesignName;
    }

    public String getLabelDesignRevision() {
        return labelDesignRevision;
    }

    public void setLabelDesignRevision(String labelDesignRevision) {
        this.labelDesignRevision = labelDesignRevision;
    }

    public byte[] getBlobData() {
        return blobData;
    }

    public void setBlobData(byte[] blobData) {
        this.blobData = blobData;
    }
}
