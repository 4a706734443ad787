/*
 * Holds an asset's id, type, banner, detail, distribution schedule and name as strings.
 */
package com.elravo.ifa.app.standard.model;

public class BatchDetailModel {
    /**
     * The fields are public, so direct field access and the accessors read and write the same
     * values with no checks either way.
     */
    public String assetId;
    public String assetType;
    public String banner;
    public String detail;
    public String distributionSchedule;
    public String name;

    public String getAssetId() {
        return this.assetId;
    }

    public String getAssetType() {
        return this.assetType;
    }

    public String getBanner() {
        return this.banner;
    }

    public String getDetail() {
        return this.detail;
    }

    public String getDistributionSchedule() {
        return this.distributionSchedule;
    }

    public String getName() {
        return this.name;
    }

    public void setAssetId(String assetId) {
        this.assetId = assetId;
    }

    public void setAssetType(String assetType) {
        this.assetType = assetType;
    }

    public void setBanner(String banner) {
        this.banner = banner;
    }

    public void setDetail(String detail) {
        this.detail = detail;
    }

    public void setDistributionSchedule(String distributionSchedule) {
        this.distributionSchedule = distributionSchedule;
    }

    public void setName(String name) {
        this.name = name;
    }
}
