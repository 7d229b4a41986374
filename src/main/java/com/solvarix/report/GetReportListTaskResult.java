package com.solvarix.report;

import nortador.bo.ReportBO;

/**
 * Carries the parsed report array from a list task back to ReportActivity. The array may be null.
 */
public  class GetReportListTaskResult
{
    private ReportBO[] reports;

    public ReportBO[] getReports() {
        return reports;
    }

    public void setReports(ReportBO[] reports) {
        this.reports = reports;
    }

}
