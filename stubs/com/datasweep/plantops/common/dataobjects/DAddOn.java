// Stand-in for the server's client library (not the real class); see README.
package com.datasweep.plantops.common.dataobjects;

public class DAddOn extends DKeyed {
    private int type;
    private String filePath;
    private String className;
    private String category;
    private byte[] blobData;
    private short modificationFlag;
    private DTimestamp timestamp;
    private String comment;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public String getClassName() {
        return className;
    }

    public void setClassName(String className) {
        this.className = className;
    }

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public byte[] getBlobData() {
        return blobData;
    }

    public void setBlobData(byte[] blobData) {
        this.blobData = blobData;
    }

    public short getModificationFlag() {
        return modificationFlag;
    }

    public void setModificationFlag(short modificationFlag) {
        this.modificationFlag = modificationFlag;
    }

    public DTimestamp getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(DTimestamp timestamp) {
        this.timestamp = timestamp;
    }

    public String getComment() {
        return comment;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }
}
