/*
 * Holds one booking's amount, product id, product list name and transaction id as strings with
 * plain accessors.
 */
package com.elravo.ifa.app.standard.model;

public class BookingModel {
    /**
     * amountVal is text rather than a numeric type, so it is stored and returned without parsing,
     * rounding or range checks.
     */
    private String amountVal;
    private String productId;
    private String productListName;
    private String transactionId;

    public String getAmountVal() {
        return this.amountVal;
    }

    public String getProductId() {
        return this.productId;
    }

    public String getProductListName() {
        return this.productListName;
    }

    public String getTransactionId() {
        return this.transactionId;
    }

    public void setAmountVal(String amountVal) {
        this.amountVal = amountVal;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public void setProductListName(String productListName) {
        this.productListName = productListName;
    }

    public void setTransactionId(String transactionId) {
        this.transactionId = transactionId;
    }
}
