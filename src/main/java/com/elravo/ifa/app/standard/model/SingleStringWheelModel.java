/*
 * Holds a code and name pair; name is public and code private, and being Serializable the pair can
 * travel in serialized form.
 */
package com.elravo.ifa.app.standard.model;

import java.io.Serializable;

/**
 * 单列滚轮选项（编码、名称）
 */
public class SingleStringWheelModel implements Serializable {
    private String code;
    public String name;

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
