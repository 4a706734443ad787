/*
 * Bean for a booking record with six private strings: amount, invoiceType, orderId, payTime,
 * productId and tradeType. Each setter stores its argument as is and each getter returns it, so
 * null stays null and no type or range is enforced.
 */
package com.elravo.ifa.app.standard.model;

public class SuperBookingInforModel {
    /**
     * amount is text, so arithmetic or comparison requires parsing, and an unset value reads as
     * null.
     */
    private String amount;
    private String invoiceType;
    private String orderId;
    private String payTime;
    private String productId;
    private String tradeType;

    public String getAmount() {
        return this.amount;
    }

    public String getInvoiceType() {
        return this.invoiceType;
    }

    public String getOrderId() {
        return this.orderId;
    }

    public String getPayTime() {
        return this.payTime;
    }

    public String getProductId() {
        return this.productId;
    }

    public String getTradeType() {
        return this.tradeType;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public void setInvoiceType(String invoiceType) {
        this.invoiceType = invoiceType;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public void setPayTime(String payTime) {
        this.payTime = payTime;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public void setTradeType(String tradeType) {
        this.tradeType = tradeType;
    }
}
