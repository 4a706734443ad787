/*
 * Mutable code and name pair for one bank choice; both stay null until set.
 */
package com.elravo.ifa.app.standard.model;

/**
 * 自动续投银行选项
 */
public class ARBankModel {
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
