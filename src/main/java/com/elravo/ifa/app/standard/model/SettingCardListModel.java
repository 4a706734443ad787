/*
 * Bean for one bank card option with ten private string fields, reached only through paired
 * accessors. Setters store whatever they get, including null, and getters return it unchanged. Any
 * formatting, number parsing or fallback text is left to the caller.
 */
package com.elravo.ifa.app.standard.model;

public class SettingCardListModel {
    private String bankId;
    private String bankName;
    /**
     * bankQuota and dayBankQuota are strings, not numbers, so comparing them means parsing first.
     * As text, "900" sorts after "1000".
     */
    private String bankQuota;
    private String bankQuotaTip;
    private String bankWithHolding;
    private String dayBankQuota;
    /**
     * icon holds a string only; nothing here loads it or checks it.
     */
    private String icon;
    private String note;
    private String redNote;
    /**
     * supportPart is a flag stored as a string, so whether it counts as true depends on the
     * caller's comparison, not on a boolean.
     */
    private String supportPart;

    public String getBankId() {
        return this.bankId;
    }

    public String getBankName() {
        return this.bankName;
    }

    public String getBankQuota() {
        return this.bankQuota;
    }

    public String getBankQuotaTip() {
        return this.bankQuotaTip;
    }

    public String getBankWithHolding() {
        return this.bankWithHolding;
    }

    public String getDayBankQuota() {
        return this.dayBankQuota;
    }

    public String getIcon() {
        return this.icon;
    }

    public String getNote() {
        return this.note;
    }

    public String getRedNote() {
        return this.redNote;
    }

    public String getSupportPart() {
        return this.supportPart;
    }

    public void setBankId(String bankId) {
        this.bankId = bankId;
    }

    public void setBankName(String bankName) {
        this.bankName = bankName;
    }

    public void setBankQuota(String bankQuota) {
        this.bankQuota = bankQuota;
    }

    public void setBankQuotaTip(String bankQuotaTip) {
        this.bankQuotaTip = bankQuotaTip;
    }

    public void setBankWithHolding(String bankWithHolding) {
        this.bankWithHolding = bankWithHolding;
    }

    public void setDayBankQuota(String dayBankQuota) {
        this.dayBankQuota = dayBankQuota;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public void setRedNote(String redNote) {
        this.redNote = redNote;
    }

    public void setSupportPart(String supportPart) {
        this.supportPart = supportPart;
    }
}
