// Stand-in for the server's client library (not the real class); see README.
package com.datasweep.plantops.common.dataobjects;

public class DATDefinition extends DKeyed {
    private short type;
    private short dataManagementType;
    private String[] columnNames;

    public String[] getColumnNames() {
        return columnNames;
    }

    public void setColumnNames(String[] columnNames) {
        this.columnNames = columnNames;
    }

    public short getDataManagementType() {
        return dataManagementType;
    }

    public void setDataManagementType(short dataManagementType) {
        this.dataManagementType = dataManagementType;
    }

    public short getType() {
        return type;
    }

    public void setType(short type) {
        this.type = type;
    }
}
