/*
 * Pairs a base string with a productList string. Both are plain text here, so whoever reads them
 * must parse any structure inside them.
 */
package com.elravo.ifa.app.standard.model;

public class SearchModel {
    private String base;
    private String productList;

    public String getBase() {
        return this.base;
    }

    public String getProductList() {
        return this.productList;
    }

    public void setBase(String base) {
        this.base = base;
    }

    public void setProductList(String productList) {
        this.productList = productList;
    }
}
