/*
 * Describes one asset account row: ids, code and name, a button value, income, holding value and
 * net worth, all as strings stored exactly as set.
 */
package com.elravo.ifa.app.standard.model;

public class AssetAccountModel {

    /**
     * 账户ID
     */
    private String accId;
    /**
     * 账户编码
     */
    private String accountCode;
    /**
     * 账户名字
     */
    private String accountName;
    /**
     * button
     */
    private String button;
    /**
     * 收益
     */
    private String income;
    /**
     * 保险产品ID
     */
    private String insuranceProductId;
    /**
     * 产品ID
     */
    private String productId;
    /**
     * 账户资产
     */
    private String value;
    /**
     * 净值
     */
    private String worth;
    public String getAccId() {
        return accId;
    }
    public String getAccountCode() {
        return accountCode;
    }
    public String getAccountName() {
        return accountName;
    }
    /**
     * Raw button value as stored; this class gives it no meaning.
     */
    public String getButton() {
        return button;
    }
    /**
     * Returned as text; callers must parse it before any arithmetic, and nothing here checks its
     * format.
     */
    public String getIncome() {
        return income;
    }
    public String getInsuranceProductId() {
        return insuranceProductId;
    }
    /**
     * productId and insuranceProductId are separate fields; nothing here decides which one
     * applies.
     */
    public String getProductId() {
        return productId;
    }
    /**
     * Account value as text, not parsed or rounded.
     */
    public String getValue() {
        return value;
    }
    /**
     * Net worth as text, kept apart from value; the two are set independently.
     */
    public String getWorth() {
        return worth;
    }
    public void setAccId(String accId) {
        this.accId = accId;
    }
    public void setAccountCode(String accountCode) {
        this.accountCode = accountCode;
    }
    public void setAccountName(String accountName) {
        this.accountName = accountName;
    }
    public void setButton(String button) {
        this.button = button;
    }
    public void setIncome(String income) {
        this.income = income;
    }
    public void setInsuranceProductId(String insuranceProductId) {
        this.insuranceProductId = insuranceProductId;
    }
    public void setProductId(String productId) {
        this.productId = productId;
    }
    public void setValue(String value) {
        this.value = value;
    }
    public void setWorth(String worth) {
        this.worth = worth;
    }

}
