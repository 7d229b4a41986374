package com.solvarix.model;

/**
 * One chart of a chart list: its name, the code the chart page takes, and its icon.
 */
public class ChartType {
    private String name;
    private String typeCode;
    private int iconResourceId;

    public ChartType(){}

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getTypeCode() {
        return typeCode;
    }

    public void setTypeCode(String typeCode) {
        this.typeCode = typeCode;
    }

    public int getIconResourceId() {
        return iconResourceId;
    }

    public void setIconResourceId(int iconResourceId) {
        this.iconResourceId = iconResourceId;
    }
}
