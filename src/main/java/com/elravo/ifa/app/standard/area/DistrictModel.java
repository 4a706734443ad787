/*
 * Plain holder for a district's name and zip code, both kept as strings with no checks.
 */
package com.elravo.ifa.app.standard.area;

/**
 * 地区
 */
public class DistrictModel {

    /** 地区名字 */
    private String name;

    /** 地区邮编 */
    private String zipcode;

    public DistrictModel() {
        super();
    }

    /**
     * Sets both fields at once; the no-argument form leaves them null until the setters run, as
     * the XML parser does.
     */
    public DistrictModel(String name, String zipcode) {
        super();
        this.name = name;
        this.zipcode = zipcode;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getZipcode() {
        return zipcode;
    }

    public void setZipcode(String zipcode) {
        this.zipcode = zipcode;
    }

    @Override
    public String toString() {
        return "DistrictModel [name=" + name + ", zipcode=" + zipcode + "]";
    }

}
