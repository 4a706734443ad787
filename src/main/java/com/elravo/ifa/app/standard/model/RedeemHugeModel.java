/*
 * Holds one name and value choice; both fields are public as well as exposed by accessors, and
 * being Serializable it can be passed in serialized form.
 */
package com.elravo.ifa.app.standard.model;

import java.io.Serializable;

/**
 * 巨额赎回处理方式（名称、值）
 */
public class RedeemHugeModel implements Serializable {
    public String name;
    public String value;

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
