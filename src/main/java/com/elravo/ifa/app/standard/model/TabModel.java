/*
 * Holds one tab as key, name and separatorStyle strings with plain accessors; separatorStyle is
 * stored as given, so an unknown or null style is not rejected here.
 */
package com.elravo.ifa.app.standard.model;

/**
 * 产品标签：separatorStyle 决定列表样式
 */
public class TabModel {
    private String key;
    private String name;
    private String separatorStyle;

    public String getKey() {
        return key;
    }

    public String getName() {
        return name;
    }

    public String getSeparatorStyle() {
        return separatorStyle;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setSeparatorStyle(String separatorStyle) {
        this.separatorStyle = separatorStyle;
    }
}
