/*
 * Holds a city code and name; being Serializable lets a list of cities inside PolicyProvinceModel
 * be serialized along with its province.
 */
package com.elravo.ifa.app.standard.model;

import java.io.Serializable;

/**
 * 保单地区：城市
 */
public class PolicyCityModel implements Serializable {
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
