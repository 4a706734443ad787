/*
 * Serializable record of one fund manager, with every value held as a string.
 * FundDetailModel.setFundManagerList builds a list of these from JSON text through
 * JsonUtils.fromJsonList.
 */
package com.elravo.ifa.app.standard.model;

import java.io.Serializable;

public class FundDetailManagerModel implements Serializable{
    private String fundManager;   //名称
    private String fundMg;    //个人简介
    private String imageurl;    //图片链接
    /**
     * officeDate and officeDay are stored separately; neither is computed from the other here.
     */
    private String officeDate;    //上任时间
    private String officeDay;   //上任天数
    /**
     * Kept as text, so any percent sign or number format is whatever was stored.
     */
    private String returnRate;    //回报率

    public String getFundManager() {
        return fundManager;
    }

    public String getFundMg() {
        return fundMg;
    }

    public String getImageurl() {
        return imageurl;
    }

    public String getOfficeDate() {
        return officeDate;
    }

    public String getOfficeDay() {
        return officeDay;
    }

    public String getReturnRate() {
        return returnRate;
    }

    public void setFundManager(String fundManager) {
        this.fundManager = fundManager;
    }

    public void setFundMg(String fundMg) {
        this.fundMg = fundMg;
    }

    public void setImageurl(String imageurl) {
        this.imageurl = imageurl;
    }

    public void setOfficeDate(String officeDate) {
        this.officeDate = officeDate;
    }

    public void setOfficeDay(String officeDay) {
        this.officeDay = officeDay;
    }

    public void setReturnRate(String returnRate) {
        this.returnRate = returnRate;
    }
}
