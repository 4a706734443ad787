/*
 * Holds a payment query result as a flat set of strings. Every field is text, flags and amounts
 * included, so callers compare or parse them themselves. Only status is public; the rest are
 * private and reached through accessors that keep the field spelling, including the underscore in
 * insurance_intro.
 */
package com.elravo.ifa.app.standard.model;

/**
 * 支付结果查询
 */
public class PayQueryInvoiceModel {
    /**
     * Public and also exposed by getStatus and setStatus, so a direct write and a setter call have
     * the same effect.
     */
    public String status;
    private String targetId;
    /**
     * A flag kept as text rather than boolean, so a check must compare strings and handle null.
     */
    private String isSplit;
    /**
     * Tip texts are stored as given, with no check for null or empty.
     */
    private String splitOrderFailedTips;
    private String payedTips;
    /**
     * contno and contnoTips are separate fields; nothing here links one to the other.
     */
    private String contno;
    private String contnoTips;
    private String productListName;
    /**
     * Amount and validity are plain text; no number or date parsing happens here.
     */
    private String insuranceAmount;
    private String insuranceValidate;
    private String insurance_intro;
    /**
     * Another text flag; its accessor is getNeedVisitInsurance, not an is-style boolean getter.
     */
    private String needVisitInsurance;

    public String getStatus() {
        return status;
    }

    public String getTargetId() {
        return targetId;
    }

    public String getIsSplit() {
        return isSplit;
    }

    public String getSplitOrderFailedTips() {
        return splitOrderFailedTips;
    }

    public String getPayedTips() {
        return payedTips;
    }

    public String getContno() {
        return contno;
    }

    public String getContnoTips() {
        return contnoTips;
    }

    public String getProductListName() {
        return productListName;
    }

    public String getInsuranceAmount() {
        return insuranceAmount;
    }

    public String getInsuranceValidate() {
        return insuranceValidate;
    }

    public String getInsurance_intro() {
        return insurance_intro;
    }

    public String getNeedVisitInsurance() {
        return needVisitInsurance;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setTargetId(String targetId) {
        this.targetId = targetId;
    }

    public void setIsSplit(String isSplit) {
        this.isSplit = isSplit;
    }

    public void setSplitOrderFailedTips(String splitOrderFailedTips) {
        this.splitOrderFailedTips = splitOrderFailedTips;
    }

    public void setPayedTips(String payedTips) {
        this.payedTips = payedTips;
    }

    public void setContno(String contno) {
        this.contno = contno;
    }

    public void setContnoTips(String contnoTips) {
        this.contnoTips = contnoTips;
    }

    public void setProductListName(String productListName) {
        this.productListName = productListName;
    }

    public void setInsuranceAmount(String insuranceAmount) {
        this.insuranceAmount = insuranceAmount;
    }

    public void setInsuranceValidate(String insuranceValidate) {
        this.insuranceValidate = insuranceValidate;
    }

    public void setInsurance_intro(String insurance_intro) {
        this.insurance_intro = insurance_intro;
    }

    public void setNeedVisitInsurance(String needVisitInsurance) {
        this.needVisitInsurance = needVisitInsurance;
    }
}
