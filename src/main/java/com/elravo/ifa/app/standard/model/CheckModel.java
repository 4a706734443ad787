/*
 * Holds the single product id from a check reply; it is null until set.
 */
package com.elravo.ifa.app.standard.model;

/**
 * 产品校验结果
 */
public class CheckModel {
    private String productId;

    public String getProductId() {
        return productId;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }
}
