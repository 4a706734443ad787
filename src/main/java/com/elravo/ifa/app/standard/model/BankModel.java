/*
 * Holds one bank's settings as strings plus an int quota. Every accessor is a plain pass-through
 * except getBankQuotaTip, which rewrites the stored tip each time it is read.
 */
package com.elravo.ifa.app.standard.model;

public class BankModel {
    private String bankId;
    private String bankName;
    /**
     * bankQuota is an int, so it reads 0 until set, while the other quota value, dayBankQuota, is
     * a String that reads null.
     */
    private int bankQuota;
    private String bankQuotaTip;
    private String bankTel;
    private String bankWithHolding;
    private String dayBankQuota;
    private String icon;
    private String note;
    private String redNote;
    private String supportBind;
    private String supportPart;

    public String getBankId() {
        return this.bankId;
    }

    public String getBankName() {
        return this.bankName;
    }

    public int getBankQuota() {
        return this.bankQuota;
    }

    public String getBankQuotaTip() {
        // Without a "|" the tip is returned as is; otherwise the space-stripped text
        // after the "|" is returned.
        if (bankQuotaTip == null) {
            // This guard is needed because the replaceAll call below would throw a
            // NullPointerException on a null tip.
            return null;
        }
        // replaceAll treats its first argument as a regex, and " " matches only the plain space,
        // so tabs and other whitespace stay in tmp.
        String tmp = bankQuotaTip.replaceAll(" ","");
        // indexOf finds the first "|" only, so "a|b|c" returns "b|c".
        int delimiter = tmp.indexOf("|");

        if(delimiter == -1){
            // This returns the original field, not tmp, so any spaces in a tip without a "|" are
            // kept.
            return bankQuotaTip;
        }

        // Example: "ab | cdefg" becomes "ab|cdefg", the "|" is at index 2, and substring(3)
        // returns "cdefg". A trailing "|" gives "".
        return tmp.substring(delimiter+1);
    }

    public String getBankTel() {
        return this.bankTel;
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

    public String getSupportBind() {
        return this.supportBind;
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

    public void setBankQuota(int bankQuota) {
        this.bankQuota = bankQuota;
    }

    /**
     * The raw text is stored here and only processed on each read, so the getter can return
     * something different from what was set.
     */
    public void setBankQuotaTip(String bankQuotaTip) {
        this.bankQuotaTip = bankQuotaTip;
    }

    public void setBankTel(String bankTel) {
        this.bankTel = bankTel;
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

    public void setSupportBind(String supportBind) {
        this.supportBind = supportBind;
    }

    public void setSupportPart(String supportPart) {
        this.supportPart = supportPart;
    }
}
