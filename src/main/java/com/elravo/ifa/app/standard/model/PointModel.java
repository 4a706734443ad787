/*
 * Holds one name and value string pair; both are stored as given, with no parsing and no check for
 * null or empty text.
 */
package com.elravo.ifa.app.standard.model;

/**
 * 时间轴节点（名称、值）
 */
public class PointModel {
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
