/*
 * Holds one value and name pair. It can be built empty and filled through setters, or built in one
 * step with both values.
 */
package com.elravo.ifa.app.standard.model;

/**
 * 产品类别选项：value 为类别编码，name 为显示名称
 */
public class ProClassListModel {
    private String value;
    private String name;

    public ProClassListModel() {
    }

    /**
     * Argument order is value first, then name; swapping them stores the display text as the code.
     */
    public ProClassListModel(String value, String name) {
        this.value = value;
        this.name = name;
    }

    public String getValue() {
        return value;
    }

    public String getName() {
        return name;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public void setName(String name) {
        this.name = name;
    }
}
