/*
 * Holds a province code, its name and its city list. The province is Serializable and holds
 * Serializable cities in an ArrayList, so the whole tree can be serialized together.
 */
package com.elravo.ifa.app.standard.model;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 保单地区：省份及其城市
 */
public class PolicyProvinceModel implements Serializable {
    private String code;
    private String name;
    /**
     * Stores the list reference handed to setCities, so later changes to that list show through
     * getCities; a list never set stays null.
     */
    private ArrayList<PolicyCityModel> cities;

    public String getCode() {
        return code;
    }

    public String getName() {
        return name;
    }

    public ArrayList<PolicyCityModel> getCities() {
        return cities;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setCities(ArrayList<PolicyCityModel> cities) {
        this.cities = cities;
    }
}
