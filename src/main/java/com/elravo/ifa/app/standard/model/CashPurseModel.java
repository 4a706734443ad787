/*
 * Holds a name, a product id, hideMoney, and left and right strings, with plain accessors.
 */
package com.elravo.ifa.app.standard.model;

public class CashPurseModel {
    /**
     * hideMoney is a String rather than a boolean, so its meaning depends on how callers compare
     * its text; it stays null until set.
     */
    private String hideMoney;
    private String left;
    private String name;
    private String productId;
    private String right;

    public String getHideMoney() {
        return this.hideMoney;
    }

    public String getLeft() {
        return this.left;
    }

    public String getName() {
        return this.name;
    }

    public String getProductId() {
        return this.productId;
    }

    public String getRight() {
        return this.right;
    }

    public void setHideMoney(String hideMoney) {
        this.hideMoney = hideMoney;
    }

    public void setLeft(String left) {
        this.left = left;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public void setRight(String right) {
        this.right = right;
    }
}
