/*
 * Holds the settings for a purchase screen as fifteen strings: money limits with matching
 * description texts, a product id and name, a pay type, a risk level, a colour and a return time.
 * Every getter and setter is a plain pass-through with no conversion.
 */
package com.elravo.ifa.app.standard.model;

public class CashBuyModel {
    /**
     * colour is kept as text, and this class does not parse or validate it.
     */
    private String colour;
    /**
     * The quota and money fields are strings, so their amounts are not compared with each other or
     * parsed here. A caller that needs the start amount to be at most maxMoney, or the single
     * quota at most the day quota, must parse and check those values itself.
     */
    private String dayQuota;
    /**
     * Each Desc field is stored separately from its amount, so setting dayQuota does not update
     * dayQuotaDesc; the two must be filled together to stay consistent.
     */
    private String dayQuotaDesc;
    /**
     * incrementalMoney is kept as text, so any step check on an entered amount needs its own
     * parsing.
     */
    private String incrementalMoney;
    private String maxMoney;
    private String name;
    private String payType;
    private String paymentLimit;
    private String productId;
    /**
     * returnTime is a plain string with no date handling.
     */
    private String returnTime;
    /**
     * riskLevel is stored as given, with no range or enumeration check.
     */
    private String riskLevel;
    private String singleQuota;
    private String singleQuotaDesc;
    private String startMoney;
    private String startMoneyDesc;

    public String getColour() {
        return this.colour;
    }

    public String getDayQuota() {
        return this.dayQuota;
    }

    public String getDayQuotaDesc() {
        return this.dayQuotaDesc;
    }

    public String getIncrementalMoney() {
        return this.incrementalMoney;
    }

    public String getMaxMoney() {
        return this.maxMoney;
    }

    public String getName() {
        return this.name;
    }

    public String getPayType() {
        return this.payType;
    }

    public String getPaymentLimit() {
        return this.paymentLimit;
    }

    public String getProductId() {
        return this.productId;
    }

    public String getReturnTime() {
        return this.returnTime;
    }

    public String getRiskLevel() {
        return this.riskLevel;
    }

    public String getSingleQuota() {
        return this.singleQuota;
    }

    public String getSingleQuotaDesc() {
        return this.singleQuotaDesc;
    }

    public String getStartMoney() {
        return this.startMoney;
    }

    public String getStartMoneyDesc() {
        return this.startMoneyDesc;
    }

    public void setColour(String colour) {
        this.colour = colour;
    }

    public void setDayQuota(String dayQuota) {
        this.dayQuota = dayQuota;
    }

    public void setDayQuotaDesc(String dayQuotaDesc) {
        this.dayQuotaDesc = dayQuotaDesc;
    }

    public void setIncrementalMoney(String incrementalMoney) {
        this.incrementalMoney = incrementalMoney;
    }

    public void setMaxMoney(String maxMoney) {
        this.maxMoney = maxMoney;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPayType(String payType) {
        this.payType = payType;
    }

    public void setPaymentLimit(String paymentLimit) {
        this.paymentLimit = paymentLimit;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public void setReturnTime(String returnTime) {
        this.returnTime = returnTime;
    }

    public void setRiskLevel(String riskLevel) {
        this.riskLevel = riskLevel;
    }

    public void setSingleQuota(String singleQuota) {
        this.singleQuota = singleQuota;
    }

    public void setSingleQuotaDesc(String singleQuotaDesc) {
        this.singleQuotaDesc = singleQuotaDesc;
    }

    public void setStartMoney(String startMoney) {
        this.startMoney = startMoney;
    }

    public void setStartMoneyDesc(String startMoneyDesc) {
        this.startMoneyDesc = startMoneyDesc;
    }
}
