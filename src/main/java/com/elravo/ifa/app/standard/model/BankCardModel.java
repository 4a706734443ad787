/*
 * Holds a bank card's number, bank name, quota tip and icon as strings, with plain accessors.
 */
package com.elravo.ifa.app.standard.model;

public class BankCardModel {
    /**
     * The fields are public, so code can read or write them directly as well as through the
     * getters and setters; both paths touch the same storage and neither does any checking.
     */
    public String bankCardNo;
    public String bankName;
    public String bankQuotaTip;
    public String icon;

    public String getBankCardNo() {
        return this.bankCardNo;
    }

    public String getBankName() {
        return this.bankName;
    }

    public String getBankQuotaTip() {
        return this.bankQuotaTip;
    }

    public String getIcon() {
        return this.icon;
    }

    public void setBankCardNo(String bankCardNo) {
        this.bankCardNo = bankCardNo;
    }

    public void setBankName(String bankName) {
        this.bankName = bankName;
    }

    public void setBankQuotaTip(String bankQuotaTip) {
        this.bankQuotaTip = bankQuotaTip;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }
}
