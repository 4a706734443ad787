/*
 * Carries the values of one refund as String fields with plain getters and setters. Nine fields
 * are public and four are private, so some values can be written directly and others only through
 * setters. No getter or setter changes a value. The class is Serializable but declares no
 * serialVersionUID, so the runtime computes one from the shape of the class.
 */
package com.elravo.ifa.app.standard.model;

import java.io.Serializable;

/**
 * Because the version id is computed, adding, removing or retyping a member changes it. Instances
 * serialized before such a change then fail to deserialize with an InvalidClassException.
 */
public class PolicyRefundModel implements Serializable {

    public String amount;

    public String bankId;

    public String billNo;

    public String detail;

    public String fundName;

    private String intoAccountTips;

    /**
     * minValue and refundMin are separate text fields. Nothing here relates the two or checks that
     * amount respects either, and both may be null.
     */
    public String minValue;

    public String orderId;

    public String refundMin;

    private String refundTips;

    public String type;

    private String unit;

    private String url;

    public String getAmount() {
        return this.amount;
    }

    public String getBankId() {
        return this.bankId;
    }

    public String getBillNo() {
        return this.billNo;
    }

    public String getDetail() {
        return this.detail;
    }

    public String getFundName() {
        return this.fundName;
    }

    public String getIntoAccountTips() {
        return this.intoAccountTips;
    }

    public String getMinValue() {
        return this.minValue;
    }

    public String getOrderId() {
        return this.orderId;
    }

    public String getRefundMin() {
        return this.refundMin;
    }

    public String getRefundTips() {
        return this.refundTips;
    }

    public String getType() {
        return this.type;
    }

    public String getUnit() {
        return this.unit;
    }

    public String getUrl() {
        return this.url;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public void setBankId(String bankId) {
        this.bankId = bankId;
    }

    public void setBillNo(String billNo) {
        this.billNo = billNo;
    }

    public void setDetail(String detail) {
        this.detail = detail;
    }

    public void setFundName(String fundName) {
        this.fundName = fundName;
    }

    public void setIntoAccountTips(String intoAccountTips) {
        this.intoAccountTips = intoAccountTips;
    }

    public void setMinValue(String minValue) {
        this.minValue = minValue;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public void setRefundMin(String refundMin) {
        this.refundMin = refundMin;
    }

    public void setRefundTips(String refundTips) {
        this.refundTips = refundTips;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setUnit(String unit) {
        this.unit = unit;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
