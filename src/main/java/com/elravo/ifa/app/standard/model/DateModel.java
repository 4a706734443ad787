/*
 * Mutable start and end pair kept as text; nothing checks that start precedes end.
 */
package com.elravo.ifa.app.standard.model;

/**
 * 日期范围：start、end 为日期文本
 */
public class DateModel {
    private String start;
    private String end;

    public String getStart() {
        return start;
    }

    public String getEnd() {
        return end;
    }

    public void setStart(String start) {
        this.start = start;
    }

    public void setEnd(String end) {
        this.end = end;
    }
}
