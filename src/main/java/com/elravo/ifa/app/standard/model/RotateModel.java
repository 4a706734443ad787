/*
 * Serializable holder for three strings: count, purchase and redemption. The fields are public, so
 * callers can bypass the accessors, which add no conversion or checks.
 */
package com.elravo.ifa.app.standard.model;

import java.io.Serializable;

public class RotateModel implements Serializable {
    /**
     * Kept as text like the other two fields, so any numeric use needs parsing by the caller, and
     * an unset value reads as null.
     */
    public String count;
    public String purchase;
    public String redemption;

    public String getCount() {
        return this.count;
    }

    public String getPurchase() {
        return this.purchase;
    }

    public String getRedemption() {
        return this.redemption;
    }

    public void setCount(String count) {
        this.count = count;
    }

    public void setPurchase(String purchase) {
        this.purchase = purchase;
    }

    public void setRedemption(String redemption) {
        this.redemption = redemption;
    }
}
