/*
 * A plain data holder for one blood pressure reading: a record id, a timestamp and the systolic
 * and diastolic values, each with a getter and setter and no validation.
 */
package com.solvarix.model;

/**
 * Plain holder for one blood pressure reading, as BloodPressureDB stores it.
 */
public class BloodPressureRecord {
    /**
     * These start as an empty id and zeros until set. The setters accept any value, including null
     * ids and negative numbers.
     */
    private String record_id="";
    private long record_timestamp=0L;
    private int systolic=0;
    private int diastolic=0;

    public BloodPressureRecord(){}

    public String getRecord_id() {
        return record_id;
    }

    public void setRecord_id(String record_id) {
        this.record_id = record_id;
    }

    public long getRecord_timestamp() {
        return record_timestamp;
    }

    public void setRecord_timestamp(long record_timestamp) {
        this.record_timestamp = record_timestamp;
    }

    public int getSystolic() {
        return systolic;
    }

    public void setSystolic(int systolic) {
        this.systolic = systolic;
    }

    public int getDiastolic() {
        return diastolic;
    }

    public void setDiastolic(int diastolic) {
        this.diastolic = diastolic;
    }
}
