package com.solvarix.model;

/**
 * Plain holder for one contraction, as ContractionTimerDB stores it. The fields are protected:
 * the timer screen's list wrappers fill them directly.
 */
public class ContractionTimerRecord {
    protected String record_id="";
    protected long start_time=0L;
    protected long end_time=0L;

    public ContractionTimerRecord(){}

    public String getRecord_id() {
        return record_id;
    }

    public void setRecord_id(String record_id) {
        this.record_id = record_id;
    }

    public long getStart_time() {
        return start_time;
    }

    public void setStart_time(long start_time) {
        this.start_time = start_time;
    }

    public long getEnd_time() {
        return end_time;
    }

    public void setEnd_time(long end_time) {
        this.end_time = end_time;
    }
}
