/*
 * Holds a code and name pair, set and read only through its accessors, with no check on either
 * value.
 */
package com.elravo.ifa.app.standard.model;

/**
 * 投资类型（编码、名称）
 */
public class InvestType {
    private String code;
    private String name;

    public String getCode() {
        return code;
    }

    public String getName() {
        return name;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public void setName(String name) {
        this.name = name;
    }
}
