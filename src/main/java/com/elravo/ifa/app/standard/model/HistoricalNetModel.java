/*
 * Mutable date and net value pair. Both are text, so any numeric use needs the caller to parse
 * value.
 */
package com.elravo.ifa.app.standard.model;

/**
 * 历史净值（日期、净值）
 */
public class HistoricalNetModel {
    private String date;
    private String value;

    public String getDate() {
        return date;
    }

    public String getValue() {
        return value;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
