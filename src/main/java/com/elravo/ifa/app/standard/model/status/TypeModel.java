/*
 * Wraps one page type string, stored and returned exactly as set.
 */
package com.elravo.ifa.app.standard.model.status;

/**
 * 页面类型
 */
public class TypeModel {
    private String type;

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }
}
