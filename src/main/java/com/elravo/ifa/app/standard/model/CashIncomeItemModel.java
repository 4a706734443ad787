/*
 * Mutable income line of name, value, style and link type, all kept as text and filled through
 * setters.
 */
package com.elravo.ifa.app.standard.model;

/**
 * 现金钱包收益项：urlType 决定点击行为
 */
public class CashIncomeItemModel {
    private String name;
    private String value;
    /**
     * Stored as text; no meaning is given to it here.
     */
    private String style;
    private String urlType;

    public String getName() {
        return name;
    }

    public String getValue() {
        return value;
    }

    public String getStyle() {
        return style;
    }

    public String getUrlType() {
        return urlType;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public void setStyle(String style) {
        this.style = style;
    }

    public void setUrlType(String urlType) {
        this.urlType = urlType;
    }
}
