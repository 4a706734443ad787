/*
 * Holds one search hit as six strings, each private and passed unchanged through a getter and
 * setter pair; no field is parsed or checked.
 */
package com.elravo.ifa.app.standard.model;

/**
 * 产品搜索结果项
 */
public class ProductSearchModel {
    private String productId;
    private String name;
    private String type;
    /**
     * Kept apart from productId; nothing here ties the two together or checks that either is set.
     */
    private String fundCode;
    /**
     * Address text stored as given, with no check that it is a valid address.
     */
    private String url;
    /**
     * Category label stored as text; its accessors keep the One suffix in their names.
     */
    private String displayCategoryOne;

    public String getProductId() {
        return productId;
    }

    public String getName() {
        return name;
    }

    public String getType() {
        return type;
    }

    public String getFundCode() {
        return fundCode;
    }

    public String getUrl() {
        return url;
    }

    public String getDisplayCategoryOne() {
        return displayCategoryOne;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setFundCode(String fundCode) {
        this.fundCode = fundCode;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setDisplayCategoryOne(String displayCategoryOne) {
        this.displayCategoryOne = displayCategoryOne;
    }
}
