package com.solvarix.model;

/**
 * Plain holder for one counting session, as MovementCounterDB stores it. The fields are
 * protected: the counter screen's list wrapper fills them directly.
 */
public class MovementCounterRecord {
    protected String record_id="";
    protected int count=0;
    protected long timestamp=0L;

    public MovementCounterRecord(){}

    public String getRecord_id() {
        return record_id;
    }

    public void setRecord_id(String record_id) {
        this.record_id = record_id;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }
}
