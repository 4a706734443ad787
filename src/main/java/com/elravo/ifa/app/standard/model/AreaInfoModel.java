/*
 * Groups the chosen province, city and county, each as a wheel-picker entry, in one serializable
 * object.
 */
package com.elravo.ifa.app.standard.model;

import java.io.Serializable;

/**
 * 地域信息
 */
public class AreaInfoModel implements Serializable {

    /**
     * The three levels are set independently; nothing checks that the city lies in the province or
     * the county in the city.
     */
    private SingleStringWheelModel city;
    private SingleStringWheelModel county;
    private SingleStringWheelModel province;

    public SingleStringWheelModel getCity() {
        return city;
    }

    public SingleStringWheelModel getCounty() {
        return county;
    }

    public SingleStringWheelModel getProvince() {
        return province;
    }

    public void setCity(SingleStringWheelModel city) {
        this.city = city;
    }

    public void setCounty(SingleStringWheelModel county) {
        this.county = county;
    }

    public void setProvince(SingleStringWheelModel province) {
        this.province = province;
    }

}
