/*
 * Holds one policy row as private String fields with plain getters and setters. The one exception
 * is getLabel, which turns the stored label code into a display caption instead of returning it.
 */
package com.elravo.ifa.app.standard.model;

public class PolicyListModel {

    private String billNo;

    private String button;

    private String contractUrl;

    private String createdTime;

    private String hesitate_time;

    private String label;

    private String orderId;

    private String productId;

    private String tips;

    private String totalRevenue;

    private String value;

    public String getBillNo() {
        return this.billNo;
    }

    public String getButton() {
        return this.button;
    }

    public String getContractUrl() {
        return this.contractUrl;
    }

    public String getCreatedTime() {
        return this.createdTime;
    }

    public String getHesitate_time() {
        return this.hesitate_time;
    }

    /**
     * Maps "1" to 犹豫期, "2" to 追加中, "3" to 退保中 and "4" to 提款中, passes "5" through as "5", and turns
     * anything else, null included, into "". equals is called on the literal, so a null label
     * gives "" rather than a NullPointerException. For example, "3" gives 退保中 and "6" gives "".
     */
    public String getLabel() {
        return "1".equals(this.label) ? "犹豫期" : "2".equals(this.label) ? "追加中"
                : "3".equals(this.label) ? "退保中" : "4".equals(this.label) ? "提款中"
                : "5".equals(this.label) ? "5" : "";
    }

    public String getOrderId() {
        return this.orderId;
    }

    public String getProductId() {
        return this.productId;
    }

    public String getTips() {
        return this.tips;
    }

    public String getTotalRevenue() {
        return this.totalRevenue;
    }

    public String getValue() {
        return this.value;
    }

    public void setBillNo(String billNo) {
        this.billNo = billNo;
    }

    public void setButton(String button) {
        this.button = button;
    }

    public void setContractUrl(String contractUrl) {
        this.contractUrl = contractUrl;
    }

    public void setCreatedTime(String createdTime) {
        this.createdTime = createdTime;
    }


    public void setHesitate_time(String hesitate_time) {
        this.hesitate_time = hesitate_time;
    }

    /**
     * Stores the raw code, and the caption is produced only on read. A code without a branch in
     * getLabel therefore shows as an empty string.
     */
    public void setLabel(String label) {
        this.label = label;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public void setTips(String tips) {
        this.tips = tips;
    }

    public void setTotalRevenue(String totalRevenue) {
        this.totalRevenue = totalRevenue;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
