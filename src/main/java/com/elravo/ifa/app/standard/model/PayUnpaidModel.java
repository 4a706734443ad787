/*
 * Carries the details of one unpaid order as public String fields. Each field also has a getter
 * and setter that read or write it unchanged. Times such as currentTime, expireTime and the sale
 * start and end are kept as text, so any countdown or comparison must parse them outside this
 * class. The class is Serializable with a fixed version id.
 */
package com.elravo.ifa.app.standard.model;

import java.io.Serializable;

public class PayUnpaidModel implements Serializable {

    /**
     * Kept at 1, so adding or removing fields does not by itself break reading of instances
     * serialized earlier.
     */
    private static final long serialVersionUID = 1L;

    public String amount;

    /**
     * Held beside expireTime as text. Nothing here computes the gap between the two, and either
     * may be null.
     */
    public String currentTime;

    public String expireTime;

    public String fundCode;

    public String fundName;

    public String ifaSaleEndTime;

    public String ifaSaleStartTime;

    public String invoiceId;

    /**
     * Text, not a number, so a caller that needs a count must parse it and handle null.
     */
    public String num;

    public String orderSource;

    public String payToConfirm;

    public String transactionId;

    public String getAmount() {
        return this.amount;
    }

    public String getCurrentTime() {
        return this.currentTime;
    }

    public String getExpireTime() {
        return this.expireTime;
    }

    public String getFundCode() {
        return this.fundCode;
    }

    public String getFundName() {
        return this.fundName;
    }

    public String getIfaSaleEndTime() {
        return this.ifaSaleEndTime;
    }

    public String getIfaSaleStartTime() {
        return this.ifaSaleStartTime;
    }

    public String getInvoiceId() {
        return this.invoiceId;
    }

    public String getNum() {
        return this.num;
    }

    public String getOrderSource() {
        return this.orderSource;
    }

    public String getPayToConfirm() {
        return this.payToConfirm;
    }

    public String getTransactionId() {
        return this.transactionId;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public void setCurrentTime(String currentTime) {
        this.currentTime = currentTime;
    }

    public void setExpireTime(String expireTime) {
        this.expireTime = expireTime;
    }

    public void setFundCode(String fundCode) {
        this.fundCode = fundCode;
    }

    public void setFundName(String fundName) {
        this.fundName = fundName;
    }

    public void setIfaSaleEndTime(String ifaSaleEndTime) {
        this.ifaSaleEndTime = ifaSaleEndTime;
    }

    public void setIfaSaleStartTime(String ifaSaleStartTime) {
        this.ifaSaleStartTime = ifaSaleStartTime;
    }

    public void setInvoiceId(String invoiceId) {
        this.invoiceId = invoiceId;
    }

    public void setNum(String num) {
        this.num = num;
    }

    public void setOrderSource(String orderSource) {
        this.orderSource = orderSource;
    }

    public void setPayToConfirm(String payToConfirm) {
        this.payToConfirm = payToConfirm;
    }

    public void setTransactionId(String transactionId) {
        this.transactionId = transactionId;
    }
}
