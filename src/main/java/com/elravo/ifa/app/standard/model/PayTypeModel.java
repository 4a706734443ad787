/*
 * Describes one payment option by name, tips text, transfer account and type, plus a selection
 * flag that starts false.
 */
package com.elravo.ifa.app.standard.model;

public class PayTypeModel {

    /**
     * The flag is public and mutable, so code can toggle it directly. Nothing here clears the
     * other options when one is selected, so the caller must keep the selection to one.
     */
    public boolean isselect = false;

    private String name;

    private String tips;

    private String transferAccount;

    private String type;

    public boolean getIsselect() {
        return this.isselect;
    }

    public String getName() {
        return this.name;
    }

    public String getTips() {
        return this.tips;
    }

    public String getTransferAccount() {
        return this.transferAccount;
    }

    public String getType() {
        return this.type;
    }

    public void setIsselect(boolean isselect) {
        this.isselect = isselect;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setTips(String tips) {
        this.tips = tips;
    }

    public void setTransferAccount(String transferAccount) {
        this.transferAccount = transferAccount;
    }

    public void setType(String type) {
        this.type = type;
    }
}
