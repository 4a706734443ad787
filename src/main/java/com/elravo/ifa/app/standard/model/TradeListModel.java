/*
 * Row model for a trade list with sixteen public string fields and one public boolean, trade_no.
 * Each string field has a getter and setter that read and write the same public field, so direct
 * access and accessors always agree. trade_no has no accessor and is reached only as a field.
 * Nothing is validated or defaulted except trade_no, which starts false.
 */
package com.elravo.ifa.app.standard.model;

public class TradeListModel {
    public String assetId;
    public String expireTime;
    public String invoiceId;
    public String orderSource;
    /**
     * orderStatus, orderStatusDesc and orderStatusStyle are three independent strings; nothing
     * updates the description or style when orderStatus changes.
     */
    public String orderStatus;
    public String orderStatusDesc;
    public String orderStatusStyle;
    public String productId;
    public String productName;
    public String quantityDesc;
    public String shareDesc;
    /**
     * The only non-string field and the only one with an initial value. It starts false and
     * changes only when the field is written directly, since it has no setter.
     */
    public boolean trade_no = false;
    public String transactionId;
    /**
     * transactionTime and expireTime are raw strings, so sorting rows by time needs parsing unless
     * every value shares one fixed format.
     */
    public String transactionTime;
    /**
     * transactionType and transactionTypeName are set separately; neither is derived from the
     * other here.
     */
    public String transactionType;
    public String transactionTypeName;
    public String userName;

    /**
     * Getters return their fields unchanged and may return null.
     */
    public String getAssetId() {
        return this.assetId;
    }

    public String getExpireTime() {
        return this.expireTime;
    }

    public String getInvoiceId() {
        return this.invoiceId;
    }

    public String getOrderSource() {
        return this.orderSource;
    }

    public String getOrderStatus() {
        return this.orderStatus;
    }

    public String getOrderStatusDesc() {
        return this.orderStatusDesc;
    }

    public String getOrderStatusStyle() {
        return this.orderStatusStyle;
    }

    public String getProductId() {
        return this.productId;
    }

    public String getProductName() {
        return this.productName;
    }

    public String getQuantityDesc() {
        return this.quantityDesc;
    }

    public String getShareDesc() {
        return this.shareDesc;
    }

    public String getTransactionId() {
        return this.transactionId;
    }

    public String getTransactionTime() {
        return this.transactionTime;
    }

    public String getTransactionType() {
        return this.transactionType;
    }

    public String getTransactionTypeName() {
        return this.transactionTypeName;
    }

    public String getUserName() {
        return this.userName;
    }

    public void setAssetId(String assetId) {
        this.assetId = assetId;
    }

    public void setExpireTime(String expireTime) {
        this.expireTime = expireTime;
    }

    public void setInvoiceId(String invoiceId) {
        this.invoiceId = invoiceId;
    }

    public void setOrderSource(String orderSource) {
        this.orderSource = orderSource;
    }

    public void setOrderStatus(String orderStatus) {
        this.orderStatus = orderStatus;
    }

    public void setOrderStatusDesc(String orderStatusDesc) {
        this.orderStatusDesc = orderStatusDesc;
    }

    public void setOrderStatusStyle(String orderStatusStyle) {
        this.orderStatusStyle = orderStatusStyle;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public void setQuantityDesc(String quantityDesc) {
        this.quantityDesc = quantityDesc;
    }

    public void setShareDesc(String shareDesc) {
        this.shareDesc = shareDesc;
    }

    public void setTransactionId(String transactionId) {
        this.transactionId = transactionId;
    }

    public void setTransactionTime(String transactionTime) {
        this.transactionTime = transactionTime;
    }

    public void setTransactionType(String transactionType) {
        this.transactionType = transactionType;
    }

    public void setTransactionTypeName(String transactionTypeName) {
        this.transactionTypeName = transactionTypeName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }
}
