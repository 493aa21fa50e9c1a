// Stand-in for the server's client library (not the real class); see README.
package com.datasweep.plantops.common.dataobjects;

public class DKeyed {
    private long key;
    private String name;
    private String description;
    private int siteNumber;
    /** TRUE only in a .dsx, for an object exported because another refers to it (DSXExporter). */
    private Boolean exportedAsReference;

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

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public int getSiteNumber() {
        return siteNumber;
    }

    public void setSiteNumber(int siteNumber) {
        this.siteNumber = siteNumber;
    }

    public Boolean getExportedAsReference() {
        return exportedAsReference;
    }

    public void setExportedAsReference(Boolean exportedAsReference) {
        this.exportedAsReference = exportedAsReference;
    }
}
