// Stand-in for the server's client library (not the real class); see README.
package com.datasweep.plantops.common.dataobjects;

public class DProcessBom extends DKeyed {
    private String bomName;
    private String revision;
    private DBomItem[] items;

    public String getBomName() {
        return bomName;
    }

    public void setBomName(String bomName) {
        this.bomName = bomName;
    }

    public String getRevision() {
        return revision;
    }

    public void setRevision(String revision) {
        this.revision = revision;
    }

    public DBomItem[] getItems() {
        return items;
    }

    public void setItems(DBomItem[] items) {
        this.items = items;
    }
}
