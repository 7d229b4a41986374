/*
 * Mutable holder for one body temperature reading: a record id, a double temperature, a long
 * timestamp and an int note, each read and written through a plain getter and setter.
 */
package com.solvarix.model;

public class BodyTempRecord {
    private String record_id = "";
    /**
     * The float literal 0f widens to 0.0 in the double field.
     */
    private double temp = 0f;
    private long record_timestamp = 0L;
    private int note = 0;

    public BodyTempRecord(){

    }

    public String getRecord_id() {
        return record_id;
    }

    public void setRecord_id(String record_id) {
        this.record_id = record_id;
    }

    public double getTemp() {
        return temp;
    }

    public void setTemp(double temp) {
        this.temp = temp;
    }

    public long getRecord_timestamp() {
        return record_timestamp;
    }

    public void setRecord_timestamp(long record_timestamp) {
        this.record_timestamp = record_timestamp;
    }

    public int getNote() {
        return note;
    }

    public void setNote(int note) {
        this.note = note;
    }
}
