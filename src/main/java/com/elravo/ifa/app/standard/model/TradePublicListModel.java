/*
 * Bean for a trade record with eleven private strings behind accessors, plus a static nested
 * TradeDatesBean holding two date strings. Setters store values unchanged and getters may return
 * null. No parsing, formatting or defaulting happens in either class.
 */
package com.elravo.ifa.app.standard.model;

public class TradePublicListModel {
    private String amount;
    private String applyserial;
    /**
     * buyFlag and buyFlagDesc are set independently, so the description is not derived from the
     * flag and can disagree with it.
     */
    private String buyFlag;
    private String buyFlagDesc;
    /**
     * createdTime is raw text, so ordering records by it needs parsing first.
     */
    private String createdTime;
    private String fundCode;
    private String fundName;
    private String orderId;
    private String shouFlag;
    /**
     * tradeDates is typed as String, so any list of dates it carries stays as text until a caller
     * parses it.
     */
    private String tradeDates;
    private String tradeStatusDesc;

    /**
     * Static nested, so it can be created without an outer TradePublicListModel instance. It pairs
     * subscriptDate with subscriptDateDesc, and both are stored exactly as given.
     */
    public static class TradeDatesBean {
        private String subscriptDate;
        private String subscriptDateDesc;

        public String getSubscriptDate() {
            return this.subscriptDate;
        }

        public String getSubscriptDateDesc() {
            return this.subscriptDateDesc;
        }

        public void setSubscriptDate(String subscriptDate) {
            this.subscriptDate = subscriptDate;
        }

        public void setSubscriptDateDesc(String subscriptDateDesc) {
            this.subscriptDateDesc = subscriptDateDesc;
        }
    }

    /**
     * Getters here return the stored value directly; nothing substitutes a placeholder for null.
     */
    public String getAmount() {
        return this.amount;
    }

    public String getApplyserial() {
        return this.applyserial;
    }

    public String getBuyFlag() {
        return this.buyFlag;
    }

    public String getBuyFlagDesc() {
        return this.buyFlagDesc;
    }

    public String getCreatedTime() {
        return this.createdTime;
    }

    public String getFundCode() {
        return this.fundCode;
    }

    public String getFundName() {
        return this.fundName;
    }

    public String getOrderId() {
        return this.orderId;
    }

    public String getShouFlag() {
        return this.shouFlag;
    }

    public String getTradeDates() {
        return this.tradeDates;
    }

    public String getTradeStatusDesc() {
        return this.tradeStatusDesc;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public void setApplyserial(String applyserial) {
        this.applyserial = applyserial;
    }

    public void setBuyFlag(String buyFlag) {
        this.buyFlag = buyFlag;
    }

    public void setBuyFlagDesc(String buyFlagDesc) {
        this.buyFlagDesc = buyFlagDesc;
    }

    public void setCreatedTime(String createdTime) {
        this.createdTime = createdTime;
    }

    public void setFundCode(String fundCode) {
        this.fundCode = fundCode;
    }

    public void setFundName(String fundName) {
        this.fundName = fundName;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public void setShouFlag(String shouFlag) {
        this.shouFlag = shouFlag;
    }

    public void setTradeDates(String tradeDates) {
        this.tradeDates = tradeDates;
    }

    public void setTradeStatusDesc(String tradeStatusDesc) {
        this.tradeStatusDesc = tradeStatusDesc;
    }
}
