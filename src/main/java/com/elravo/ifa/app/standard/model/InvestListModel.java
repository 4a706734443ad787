/*
 * Holds one holdings list row as plain strings. Most fields are public and also have getters and
 * setters, so reading or writing either way has the same effect. profit and detail stay raw JSON
 * text, and whoever shows them must parse them.
 */
package com.elravo.ifa.app.standard.model;

/**
 * 持仓列表项：profit 为 JSON 对象文本，detail 为 JSON 数组文本；noResult 为空列表占位，不来自接口
 */
public class InvestListModel {
    public String assetId;
    public String assetName;
    public String assetType;
    public String productId;
    public String name;
    public String label;
    /**
     * Kept as unparsed JSON object text; a null or malformed value is not checked here.
     */
    public String profit;
    /**
     * Unparsed JSON array text, left for the caller to parse.
     */
    public String detail;
    /**
     * Unlike most fields, secondaryCategory and status are private, so they are reachable only
     * through their accessors.
     */
    private String secondaryCategory;
    private String status;
    /**
     * Has no accessor and defaults to false, so a row counts as a real row unless code sets this
     * to true for the empty placeholder.
     */
    public boolean noResult;

    public String getAssetId() {
        return assetId;
    }

    public String getAssetName() {
        return assetName;
    }

    public String getAssetType() {
        return assetType;
    }

    public String getProductId() {
        return productId;
    }

    public String getName() {
        return name;
    }

    public String getLabel() {
        return label;
    }

    public String getProfit() {
        return profit;
    }

    public String getDetail() {
        return detail;
    }

    public String getSecondaryCategory() {
        return secondaryCategory;
    }

    public String getStatus() {
        return status;
    }

    public void setAssetId(String assetId) {
        this.assetId = assetId;
    }

    public void setAssetName(String assetName) {
        this.assetName = assetName;
    }

    public void setAssetType(String assetType) {
        this.assetType = assetType;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public void setProfit(String profit) {
        this.profit = profit;
    }

    public void setDetail(String detail) {
        this.detail = detail;
    }

    public void setSecondaryCategory(String secondaryCategory) {
        this.secondaryCategory = secondaryCategory;
    }

    public void setStatus(String status) {
        this.status = status;
    }
}
