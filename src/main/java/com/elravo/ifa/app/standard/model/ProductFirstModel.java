/*
 * Holds seven strings with plain getters and setters. Nothing here derives a value, sets a default
 * or validates input. An instance from the no-arg constructor has every field null, so callers
 * must handle null for any field that was never set.
 */
package com.elravo.ifa.app.standard.model;

public class ProductFirstModel {

    /**
     * secOne, secTwo and secFour are stored and returned as given.
     */
    private String secOne;
    private String secTwo;
    private String productId;
    private String belong;
    private String secFour;
    private String productListName;
    /**
     * bookingType is text, so any comparison against it is a string comparison done by the caller.
     */
    private String bookingType;

    public String getBelong() {
        return belong;
    }

    public String getBookingType() {
        return bookingType;
    }

    public String getProductId() {
        return productId;
    }

    public String getProductListName() {
        return productListName;
    }

    public String getSecFour() {
        return secFour;
    }

    public String getSecOne() {
        return secOne;
    }

    public String getSecTwo() {
        return secTwo;
    }

    public void setBelong(String belong) {
        this.belong = belong;
    }

    public void setBookingType(String bookingType) {
        this.bookingType = bookingType;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public void setProductListName(String productListName) {
        this.productListName = productListName;
    }

    public void setSecFour(String secFour) {
        this.secFour = secFour;
    }

    public void setSecOne(String secOne) {
        this.secOne = secOne;
    }

    public void setSecTwo(String secTwo) {
        this.secTwo = secTwo;
    }
}
