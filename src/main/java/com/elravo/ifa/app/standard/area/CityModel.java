/*
 * Holds one city's name and its districts; the area XML parser sets an empty list here before
 * adding districts to it.
 */
package com.elravo.ifa.app.standard.area;

import java.util.List;

/**
 * 城市
 */
public class CityModel {

    private String name;
    private List<DistrictModel> districtList;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setDistrictList(List<DistrictModel> districtList) {
        this.districtList = districtList;
    }

    public List<DistrictModel> getDistrictList() {
        return districtList;
    }

    @Override
    public String toString() {
        // Prints each district through its own toString.
        return "CityModel [name=" + name + ", districtList=" + districtList + "]";
    }

}
