/*
 * Holds one holder record of a fund, with the holder's name, market value, share of assets and
 * date, as Strings with plain accessors and Java serialization support.
 */
package com.elravo.ifa.app.standard.model;

import java.io.Serializable;

/**
 * 基金简洁持有人model
 */
public class FundShareModel implements Serializable {

    /**
     * Unlike the other fund models, this one carries no style field.
     */
    private String fundcode;
    private String marketValue; //市值（元）
    /**
     * Accessor names copy the field names exactly, upper case and underscores included, so
     * getNETVALUESHARE and getUPDATE_DATE define the bean property names. Renaming a field without
     * its accessors breaks that pairing.
     */
    private String NETVALUESHARE; //资产占比
    private String ownershipName; //持有人名称
    private String proportion; //占比数
    private String UPDATE_DATE; //日期（发布时间）

    public String getFundcode() {
        return fundcode;
    }

    public String getMarketValue() {
        return marketValue;
    }

    public String getNETVALUESHARE() {
        return NETVALUESHARE;
    }

    public String getOwnershipName() {
        return ownershipName;
    }

    public String getProportion() {
        return proportion;
    }

    public String getUPDATE_DATE() {
        return UPDATE_DATE;
    }

    public void setFundcode(String fundcode) {
        this.fundcode = fundcode;
    }

    public void setMarketValue(String marketValue) {
        this.marketValue = marketValue;
    }

    public void setNETVALUESHARE(String NETVALUESHARE) {
        this.NETVALUESHARE = NETVALUESHARE;
    }

    public void setOwnershipName(String ownershipName) {
        this.ownershipName = ownershipName;
    }

    public void setProportion(String proportion) {
        this.proportion = proportion;
    }

    public void setUPDATE_DATE(String UPDATE_DATE) {
        this.UPDATE_DATE = UPDATE_DATE;
    }
}
