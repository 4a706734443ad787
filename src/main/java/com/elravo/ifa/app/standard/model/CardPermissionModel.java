/*
 * Holds five strings named for an adviser card's fields and is Serializable. Every accessor passes
 * its value through unchanged.
 */
package com.elravo.ifa.app.standard.model;

import java.io.Serializable;

public class CardPermissionModel implements Serializable {
    /**
     * Each field is a String, even where the name suggests a number or a count, so values come
     * back as the exact text that was set and may be null.
     */
    private String asset_allocation;
    private String asset_management_scale;
    private String certificate;
    /**
     * number_of_customers and work_years are not parsed here, so any numeric use needs its own
     * conversion and null handling.
     */
    private String number_of_customers;
    private String work_years;

    public String getAsset_allocation() {
        return this.asset_allocation;
    }

    public String getAsset_management_scale() {
        return this.asset_management_scale;
    }

    public String getCertificate() {
        return this.certificate;
    }

    public String getNumber_of_customers() {
        return this.number_of_customers;
    }

    public String getWork_years() {
        return this.work_years;
    }

    public void setAsset_allocation(String asset_allocation) {
        this.asset_allocation = asset_allocation;
    }

    public void setAsset_management_scale(String asset_management_scale) {
        this.asset_management_scale = asset_management_scale;
    }

    public void setCertificate(String certificate) {
        this.certificate = certificate;
    }

    public void setNumber_of_customers(String number_of_customers) {
        this.number_of_customers = number_of_customers;
    }

    public void setWork_years(String work_years) {
        this.work_years = work_years;
    }
}
