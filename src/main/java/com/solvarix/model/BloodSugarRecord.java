/*
 * Mutable holder for one blood sugar reading: a record id, an int period, a long timestamp and an
 * int sugar level, each exposed through a plain getter and setter.
 */
package com.solvarix.model;

public class BloodSugarRecord {
    private String record_id="";
    private int period=0;
    private long record_timestamp=0L;
    private int sugar_level=0;

    /**
     * Every field keeps its declared default until set: an empty id and zeros elsewhere.
     */
    public BloodSugarRecord(){}

    public String getRecord_id() {
        return record_id;
    }

    public void setRecord_id(String record_id) {
        this.record_id = record_id;
    }

    public int getPeriod() {
        return period;
    }

    public void setPeriod(int period) {
        this.period = period;
    }

    public long getRecord_timestamp() {
        return record_timestamp;
    }

    public void setRecord_timestamp(long record_timestamp) {
        this.record_timestamp = record_timestamp;
    }

    public int getSugar_level() {
        return sugar_level;
    }

    public void setSugar_level(int sugar_level) {
        this.sugar_level = sugar_level;
    }



}
