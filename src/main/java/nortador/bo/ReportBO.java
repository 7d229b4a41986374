/*
 * Holds one report's seven text fields, which are set only from outside the class because it has
 * no constructor or setters; each getter returns its field as it is, or null when it was never
 * set.
 */
package nortador.bo;

/**
 * One report of the report list replies (Gson, by field name).
 */
public class ReportBO {

    private String acq_date;
    private String clinic;
    private String doctor;
    private String report;
    private String status;
    private String status_code;
    private String pdf_url;

    public String getAcq_date() {
        return acq_date;
    }

    public String getClinic() {
        return clinic;
    }

    public String getDoctor() {
        return doctor;
    }

    public String getReport() {
        return report;
    }

    public String getStatus() {
        return status;
    }

    public String getStatus_code() {
        return status_code;
    }

    public String getPdf_url() {
        return pdf_url;
    }
}
