/*
 * Carries one bank-card payment response as eleven String fields: result code, state and message,
 * card name and account, a limit description, a quick cash amount and two share figures. Each
 * accessor only reads or assigns its field, so no parsing or checking happens here.
 */
package com.elravo.ifa.app.standard.model;

public class PublicPayBankModel {
    private String bankacco;
    private String bankname;///"农业银行(储蓄卡)",
    private String code;///"0",
    /**
     * isShow is a String even where the sample shows a bare number, so a check must compare text,
     * as in "1".equals(getIsShow()), not an int.
     */
    private String isShow;///1,
    private String limitAmtDesc;///"银行卡限额:单笔1万，单日5万(未开直销)",
    private String loginSessionKey;
    private String message;///"",
    /**
     * The amount and share values are Strings with two decimals in the samples. Turning them into
     * numbers is left to the reader, and a null or non-numeric value would make that conversion
     * fail.
     */
    private String quickCashAmount;///"42186.00",
    private String state;///"SUCCESS",
    private String usableremainshare;///"95.00",
    private String usableshare;///"180.00"
    public String getBankacco() {
        return bankacco;
    }

    public String getBankname() {
        return bankname;
    }

    public String getCode() {
        return code;
    }

    public String getIsShow() {
        return isShow;
    }

    public String getLimitAmtDesc() {
        return limitAmtDesc;
    }

    public String getLoginSessionKey() {
        return loginSessionKey;
    }

    public String getMessage() {
        return message;
    }

    public String getQuickCashAmount() {
        return quickCashAmount;
    }

    public String getState() {
        return state;
    }

    public String getUsableremainshare() {
        return usableremainshare;
    }

    public String getUsableshare() {
        return usableshare;
    }

    public void setBankacco(String bankacco) {
        this.bankacco = bankacco;
    }

    public void setBankname(String bankname) {
        this.bankname = bankname;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public void setIsShow(String isShow) {
        this.isShow = isShow;
    }

    public void setLimitAmtDesc(String limitAmtDesc) {
        this.limitAmtDesc = limitAmtDesc;
    }

    public void setLoginSessionKey(String loginSessionKey) {
        this.loginSessionKey = loginSessionKey;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setQuickCashAmount(String quickCashAmount) {
        this.quickCashAmount = quickCashAmount;
    }

    public void setState(String state) {
        this.state = state;
    }

    public void setUsableremainshare(String usableremainshare) {
        this.usableremainshare = usableremainshare;
    }

    public void setUsableshare(String usableshare) {
        this.usableshare = usableshare;
    }
}
