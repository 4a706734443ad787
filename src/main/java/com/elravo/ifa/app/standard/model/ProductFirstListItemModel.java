/*
 * Describes one item of a product list as strings with getters and setters. Two fields have
 * defaults: an instance made with the no-arg constructor starts with style "1" and activeFlag "0",
 * and every other field starts null. ProductFirstListModel.setItems parses its JSON text into a
 * list of this type, so field names here line up with the keys that parse maps.
 */
package com.elravo.ifa.app.standard.model;

public class ProductFirstListItemModel {
    /**
     * The default "1" holds only until setStyle runs. Passing null replaces it with null rather
     * than restoring "1".
     */
    private String style = "1";
    private String productId;
    private String productCategory;
    private String belong;
    /**
     * detailUrl is stored as given, with no format check.
     */
    private String detailUrl;
    private String leftOne;
    private String rightOne;
    private String rightTwo;
    private String leftTwo;
    /**
     * The left and right slots are independent strings, and nothing here orders or combines them.
     */
    private String rightThree;
    private String backgroundImage;
    /**
     * isOnsell is a textual flag, so its meaning depends on the caller comparing the string.
     */
    private String isOnsell;
    private String displayCategoryOne;
    private String recommend;

    /**
     * The default "0" is kept only until setActiveFlag assigns another value, null included.
     */
    private String activeFlag = "0";

    public String getActiveFlag() {
        return activeFlag;
    }

    public String getBackgroundImage() {
        return backgroundImage;
    }

    public String getBelong() {
        return belong;
    }

    public String getDetailUrl() {
        return detailUrl;
    }

    public String getDisplayCategoryOne() {
        return displayCategoryOne;
    }

    public String getIsOnsell() {
        return isOnsell;
    }

    public String getLeftOne() {
        return leftOne;
    }

    public String getLeftTwo() {
        return leftTwo;
    }

    public String getProductCategory() {
        return productCategory;
    }

    public String getProductId() {
        return productId;
    }

    public String getRecommend() {
        return recommend;
    }

    public String getRightOne() {
        return rightOne;
    }

    public String getRightThree() {
        return rightThree;
    }

    public String getRightTwo() {
        return rightTwo;
    }

    /**
     * Returns "1" unless setStyle has replaced it.
     */
    public String getStyle() {
        return style;
    }

    /**
     * Overwrites the "0" default unconditionally.
     */
    public void setActiveFlag(String activeFlag) {
        this.activeFlag = activeFlag;
    }

    public void setBackgroundImage(String backgroundImage) {
        this.backgroundImage = backgroundImage;
    }

    public void setBelong(String belong) {
        this.belong = belong;
    }

    public void setDetailUrl(String detailUrl) {
        this.detailUrl = detailUrl;
    }

    public void setDisplayCategoryOne(String displayCategoryOne) {
        this.displayCategoryOne = displayCategoryOne;
    }

    public void setIsOnsell(String isOnsell) {
        this.isOnsell = isOnsell;
    }

    public void setLeftOne(String leftOne) {
        this.leftOne = leftOne;
    }

    public void setLeftTwo(String leftTwo) {
        this.leftTwo = leftTwo;
    }

    public void setProductCategory(String productCategory) {
        this.productCategory = productCategory;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public void setRecommend(String recommend) {
        this.recommend = recommend;
    }

    public void setRightOne(String rightOne) {
        this.rightOne = rightOne;
    }

    public void setRightThree(String rightThree) {
        this.rightThree = rightThree;
    }

    public void setRightTwo(String rightTwo) {
        this.rightTwo = rightTwo;
    }

    public void setStyle(String style) {
        this.style = style;
    }
}
