// Stand-in for the server's client library (not the real class); see README.
package com.datasweep.plantops.common.dataobjects;

public class DReportDesign extends DKeyed {
    private String reportDataDefinitionName;

    public String getReportDataDefinitionName() {
        return reportDataDefinitionName;
    }

    public void setReportDataDefinitionName(String reportDataDefinitionName) {
        this.reportDataDefinitionName = reportDataDefinitionName;
    }
}
