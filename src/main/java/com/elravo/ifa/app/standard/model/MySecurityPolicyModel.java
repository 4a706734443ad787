/*
 * Holds one insurance policy row. Most fields are public and also have accessors, while productId
 * and insurance_badge are private. The amount entry is a ProjectAttribute, so its value can be
 * shown as HTML through getRichText.
 */
package com.elravo.ifa.app.standard.model;

/**
 * 我的保单项：amount 为保额属性
 */
public class MySecurityPolicyModel {
    public String orderId;
    /**
     * Private, unlike orderId, so it is reachable only through getProductId and setProductId.
     */
    private String productId;
    public String name;
    public String logo;
    public String state;
    public String effectDate;
    /**
     * Named with an underscore, and its accessors keep that spelling as getInsurance_badge and
     * setInsurance_badge.
     */
    private String insurance_badge;
    /**
     * The setter stores the reference it is given; a null amount must be handled by callers before
     * they call its methods.
     */
    public ProjectAttribute amount;

    public String getOrderId() {
        return orderId;
    }

    public String getProductId() {
        return productId;
    }

    public String getName() {
        return name;
    }

    public String getLogo() {
        return logo;
    }

    public String getState() {
        return state;
    }

    public String getEffectDate() {
        return effectDate;
    }

    public String getInsurance_badge() {
        return insurance_badge;
    }

    public ProjectAttribute getAmount() {
        return amount;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setLogo(String logo) {
        this.logo = logo;
    }

    public void setState(String state) {
        this.state = state;
    }

    public void setEffectDate(String effectDate) {
        this.effectDate = effectDate;
    }

    public void setInsurance_badge(String insurance_badge) {
        this.insurance_badge = insurance_badge;
    }

    public void setAmount(ProjectAttribute amount) {
        this.amount = amount;
    }
}
