// Stand-in for the server's client library (not the real class); see README.
package com.datasweep.plantops.common.dataobjects;

public class DReportDataDefinition extends DKeyed {
    private String reportDataDefinitionName;
    private String queryText;

    public String getReportDataDefinitionName() {
        return reportDataDefinitionName;
    }

    public void setReportDataDefinitionName(String reportDataDefinitionName) {
        this.reportDataDefinitionName = reportDataDefinitionName;
    }

    public String getQueryText() {
        return queryText;
    }

    public void setQueryText(String queryText) {
        this.queryText = queryText;
    }
}
