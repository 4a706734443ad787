/*
 * Holds one time entry as name, value and icon strings, each private with a plain getter and
 * setter; value is text, so no date parsing happens here.
 */
package com.elravo.ifa.app.standard.model;

/**
 * 产品时间节点
 */
public class SuperTimeModel {
    private String name;
    private String value;
    private String icon;

    public String getName() {
        return name;
    }

    public String getValue() {
        return value;
    }

    public String getIcon() {
        return icon;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }
}
