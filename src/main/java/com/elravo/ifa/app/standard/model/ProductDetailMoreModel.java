/*
 * Pairs a related product's name and id with a selection flag that starts false.
 */
package com.elravo.ifa.app.standard.model;

public class ProductDetailMoreModel {
    private boolean iSelect = false;
    private String name;
    private String productId;

    public boolean getISelect() {
        return iSelect;
    }

    public String getName() {
        return name;
    }

    public String getProductId() {
        return productId;
    }

    /**
     * The boolean getter is named getISelect rather than isISelect, so this setter and that getter
     * form the accessor pair.
     */
    public void setISelect(boolean iSelect) {
        this.iSelect = iSelect;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }
}
