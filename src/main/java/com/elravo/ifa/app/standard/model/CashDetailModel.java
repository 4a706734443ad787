/*
 * Holds an asset summary's fields as strings, along with the String constants that name the four
 * values of buttonStatus.
 */
package com.elravo.ifa.app.standard.model;

public class CashDetailModel {

    /**
     * buttonStatus is a String, so compare it with these constants using equals, not ==. The
     * setter accepts any text, so values other than "0" to "3" can be stored.
     */
    public static final String BUTTON_STATUS_ALL = "0";

    public static final String BUTTON_STATUS_NO_ALL = "3";

    public static final String BUTTON_STATUS_NO_IN = "1";

    public static final String BUTTON_STATUS_NO_OUT = "2";
    private String assetSum;
    /**
     * This field stays null until set, so calling equals on the constant, for example
     * BUTTON_STATUS_ALL.equals(getButtonStatus()), avoids a NullPointerException.
     */
    private String buttonStatus;
    private String detail;
    private String down;
    /**
     * isBuy is text, not a boolean, and is returned exactly as set.
     */
    private String isBuy;
    /**
     * lineChart is held as one String and is not parsed here.
     */
    private String lineChart;
    private String productId;

    public String getAssetSum() {
        return this.assetSum;
    }

    public String getButtonStatus() {
        return this.buttonStatus;
    }

    public String getDetail() {
        return this.detail;
    }

    public String getDown() {
        return this.down;
    }

    public String getIsBuy() {
        return this.isBuy;
    }

    public String getLineChart() {
        return this.lineChart;
    }

    public String getProductId() {
        return this.productId;
    }

    public void setAssetSum(String assetSum) {
        this.assetSum = assetSum;
    }

    public void setButtonStatus(String buttonStatus) {
        this.buttonStatus = buttonStatus;
    }

    public void setDetail(String detail) {
        this.detail = detail;
    }

    public void setDown(String down) {
        this.down = down;
    }

    public void setIsBuy(String isBuy) {
        this.isBuy = isBuy;
    }

    public void setLineChart(String lineChart) {
        this.lineChart = lineChart;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }
}
