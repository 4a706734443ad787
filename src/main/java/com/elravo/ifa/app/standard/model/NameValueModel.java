/*
 * Holds one entry of three strings, name, value and type, each set and read through plain
 * accessors with no checks; a null or empty value is stored as given.
 */
package com.elravo.ifa.app.standard.model;

/**
 * 名称/值/类型 项
 */
public class NameValueModel {
    private String name;
    private String value;
    private String type;

    public String getName() {
        return name;
    }

    public String getValue() {
        return value;
    }

    public String getType() {
        return type;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public void setType(String type) {
        this.type = type;
    }
}
