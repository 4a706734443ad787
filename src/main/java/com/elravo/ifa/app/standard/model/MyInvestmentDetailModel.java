/*
 * Holds one summary entry as name, value and style strings, all passed through unchanged by plain
 * accessors.
 */
package com.elravo.ifa.app.standard.model;

/**
 * 投资概要项：style 为 zero/positive/negative
 */
public class MyInvestmentDetailModel {
    private String name;
    private String value;
    /**
     * Not checked against the three listed styles; any other text, or null, is stored as given.
     */
    private String style;

    public String getName() {
        return name;
    }

    public String getValue() {
        return value;
    }

    public String getStyle() {
        return style;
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
}
