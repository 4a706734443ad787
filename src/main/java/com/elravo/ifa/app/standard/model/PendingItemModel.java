/*
 * Holds one name and value pair as strings; both are stored and returned unchanged, and value is
 * not parsed as a number.
 */
package com.elravo.ifa.app.standard.model;

/**
 * 待处理项（名称、数值）
 */
public class PendingItemModel {
    private String name;
    private String value;

    public String getName() {
        return name;
    }

    public String getValue() {
        return value;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
