/*
 * Mutable province record pairing a name with a list of CityModel entries. The list is stored by
 * reference, so changes the caller makes to it show through getCityList.
 */
package com.elravo.ifa.app.standard.area;

import java.util.List;

/**
 * 省份
 */
public class ProvinceModel {

    private String name;
    /**
     * Null until setCityList runs; toString then prints "null" for it.
     */
    private List<CityModel> cityList;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setCityList(List<CityModel> cityList) {
        this.cityList = cityList;
    }

    public List<CityModel> getCityList() {
        return cityList;
    }

    @Override
    public String toString() {
        // Nests every city and district through their toString.
        return "ProvinceModel [name=" + name + ", cityList=" + cityList + "]";
    }

}
