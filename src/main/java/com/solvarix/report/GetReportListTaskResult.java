package com.solvarix.report;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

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

    /**
     * A list task's reply, expected as a JSON array of ReportBO. A failed fetch or a body that is
     * not JSON gives no result; Gson returns null for an empty response, so the result may hold
     * null.
     */
    static GetReportListTaskResult fromReply(String response) {
        if (response == null)
            return null;
        ReportBO[] reports;
        try {
            reports = new Gson().fromJson(response, ReportBO[].class);
        } catch (JsonSyntaxException e) {
            e.printStackTrace();
            return null;
        }

        GetReportListTaskResult result = new GetReportListTaskResult();
        result.setReports(reports);
        return result;
    }

}
