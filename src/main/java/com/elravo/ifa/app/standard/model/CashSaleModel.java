/*
 * Holds the fields for a sale or redemption screen as strings: current and lowest amounts with
 * description texts, a payment account and date, a product id and a colour. Every accessor passes
 * its value through unchanged.
 */
package com.elravo.ifa.app.standard.model;

public class CashSaleModel {
    private String colour;
    /**
     * lowestAccount, lowestRedemption and nowAmount are strings. No relation between them, such as
     * the current amount being at least the lowest redemption, is checked here.
     */
    private String lowestAccount;
    private String lowestRedemption;
    private String nowAmount;
    /**
     * nowAmountDesc is separate from nowAmount, so setting one does not update the other.
     */
    private String nowAmountDesc;
    private String paymentAccount;
    /**
     * paymentDate is text with no date parsing or format check.
     */
    private String paymentDate;
    private String productId;
    /**
     * toConfirmDesc is stored and returned as given and may be null.
     */
    private String toConfirmDesc;

    public String getColour() {
        return this.colour;
    }

    public String getLowestAccount() {
        return this.lowestAccount;
    }

    public String getLowestRedemption() {
        return this.lowestRedemption;
    }

    public String getNowAmount() {
        return this.nowAmount;
    }

    public String getNowAmountDesc() {
        return this.nowAmountDesc;
    }

    public String getPaymentAccount() {
        return this.paymentAccount;
    }

    public String getPaymentDate() {
        return this.paymentDate;
    }

    public String getProductId() {
        return this.productId;
    }

    public String getToConfirmDesc() {
        return this.toConfirmDesc;
    }

    public void setColour(String colour) {
        this.colour = colour;
    }

    public void setLowestAccount(String lowestAccount) {
        this.lowestAccount = lowestAccount;
    }

    public void setLowestRedemption(String lowestRedemption) {
        this.lowestRedemption = lowestRedemption;
    }

    public void setNowAmount(String nowAmount) {
        this.nowAmount = nowAmount;
    }

    public void setNowAmountDesc(String nowAmountDesc) {
        this.nowAmountDesc = nowAmountDesc;
    }

    public void setPaymentAccount(String paymentAccount) {
        this.paymentAccount = paymentAccount;
    }

    public void setPaymentDate(String paymentDate) {
        this.paymentDate = paymentDate;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public void setToConfirmDesc(String toConfirmDesc) {
        this.toConfirmDesc = toConfirmDesc;
    }
}
