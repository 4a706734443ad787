/*
 * Describes one row of a fund trade list: order and apply identifiers, fund code, name and type,
 * amount, confirmation state, cancel flag, operate date, status text and a boolean trade_no. Every
 * field except trade_no is a private String with a bare getter and setter.
 */
package com.elravo.ifa.app.standard.model;

public class PublicTradeListModel {
    private String applyserial;
    private String buySum;///"1.0",
    /**
     * confirmstat and enable are Strings, so their codes are matched as text, as in
     * "0".equals(getEnable()).
     */
    private String confirmstat;///"0",    0-初始受理,3-确认中,5-确认成功(已撤单),7-失败(已撤单)
    private String enable;///"0",    0- 可以撤单  1- 不能撤单
    private String fundCode;///"161017",
    private String fundName;///"招商招兴混合"
    private String fundType;///0,//基金交易类型 0：申购 1：认购 2：定投 5：转换
    private String fundTypeShow;///认、申、定、转
    /**
     * operateDate is kept as a String. Sorting rows by it is chronological only if every value
     * uses the same zero-padded year-month-day form as the sample.
     */
    private String operateDate;///"2015-12-14",
    private String orderId;
    private String status;///"申购中"
    /**
     * trade_no is public and starts false. It can be read or changed directly as well as through
     * isTrade_no and setTrade_no, and a row stays false until one of those sets it.
     */
    public boolean trade_no = false;

    public String getApplyserial() {
        return applyserial;
    }

    public String getBuySum() {
        return buySum;
    }

    public String getConfirmstat() {
        return confirmstat;
    }

    public String getEnable() {
        return enable;
    }

    public String getFundCode() {
        return fundCode;
    }

    public String getFundName() {
        return fundName;
    }

    public String getFundType() {
        return fundType;
    }

    public String getFundTypeShow() {
        return fundTypeShow;
    }

    public String getOperateDate() {
        return operateDate;
    }

    public String getOrderId() {
        return orderId;
    }

    public String getStatus() {
        return status;
    }

    public boolean isTrade_no() {
        return trade_no;
    }

    public void setApplyserial(String applyserial) {
        this.applyserial = applyserial;
    }

    public void setBuySum(String buySum) {
        this.buySum = buySum;
    }

    public void setConfirmstat(String confirmstat) {
        this.confirmstat = confirmstat;
    }

    public void setEnable(String enable) {
        this.enable = enable;
    }

    public void setFundCode(String fundCode) {
        this.fundCode = fundCode;
    }

    public void setFundName(String fundName) {
        this.fundName = fundName;
    }

    public void setFundType(String fundType) {
        this.fundType = fundType;
    }

    public void setFundTypeShow(String fundTypeShow) {
        this.fundTypeShow = fundTypeShow;
    }

    public void setOperateDate(String operateDate) {
        this.operateDate = operateDate;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setTrade_no(boolean trade_no) {
        this.trade_no = trade_no;
    }
}
