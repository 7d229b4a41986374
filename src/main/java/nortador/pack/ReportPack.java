/*
 * Carries an ArrayList of ReportBO; the getter and setter pass the same list reference in and out
 * without copying it.
 */
package nortador.pack;

import nortador.bo.ReportBO;

import java.util.ArrayList;

public class ReportPack extends BasePack{

    private ArrayList<ReportBO> reportBOs;

    public ArrayList<ReportBO> getReportBOs() {
        return reportBOs;
    }

    public void setReportBOs(ArrayList<ReportBO> reportBOs) {
        this.reportBOs = reportBOs;
    }
}
