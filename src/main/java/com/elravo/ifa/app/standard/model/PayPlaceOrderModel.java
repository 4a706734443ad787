/*
 * Holds the result of placing a purchase order: order and transaction ids, amount and quantity,
 * status values, card and holder details and several timestamps. Like PayChangePaymentModel, it
 * pairs public fields with getters and setters that only copy references, and every value is an
 * unvalidated String, including amounts and times. The class is not Serializable.
 */
package com.elravo.ifa.app.standard.model;

public class PayPlaceOrderModel {

    /**
     * currentTime, expireTime, payEndTime, placeTime and toAccountTime are independent text
     * values; nothing here orders them or checks that the payment deadline comes after the
     * placement time.
     */
    public String currentTime;
    public String expireTime;//节点
    public String payEndTime;//支付截止时间
    /**
     * Going by the field comments, the unprefixed bank group here is the original card, while in
     * PayChangePaymentModel the ifa-prefixed group is; code that copies values between the two
     * classes by name should check which group it maps.
     */
    public String ifaBankCardNo;//银行卡号:如建行尾号1234
    public String ifaBankId;//银行ID
    public String ifaBankName;//银行名称：如建行
    public String ifaRealName;//实名
    public String bankCardNo;//原银行卡号:如建行尾号1234
    public String bankId;//原银行ID
    public String bankName;//原银行名称：如建行
    public String realName;//原实名
    /**
     * orderId and invoiceId are separate identifiers, and invoiceStatus is separate from status
     * below; setting one never updates the other.
     */
    public String orderId;//订单号
    /**
     * quantity and amount are both kept as text, and neither is derived from the other, so a
     * numeric check such as a positive amount has to parse them first.
     */
    public String quantity;//申购份额 申购
    public String amount;//申购金额
    public String assetId;//资产ID
    public String invoiceStatus;//交易状态
    public String invoiceId;//交易id
    /**
     * source, status, transactionTarget and transactionType are free text, and no allowed set of
     * values is enforced here.
     */
    public String source;

    public String status;
    public String transactionTarget;
    public String transactionType;
    public String placeTime;
    public String toAccountTime;


    /**
     * Getters return whatever was last assigned, either through a setter or directly to the public
     * field, and null if neither happened.
     */
    public String getAmount() {
        return amount;
    }

    public String getAssetId() {
        return assetId;
    }

    public String getBankCardNo() {
        return bankCardNo;
    }

    public String getBankId() {
        return bankId;
    }

    public String getBankName() {
        return bankName;
    }

    public String getCurrentTime() {
        return currentTime;
    }

    public String getExpireTime() {
        return expireTime;
    }

    public String getIfaBankCardNo() {
        return ifaBankCardNo;
    }

    public String getIfaBankId() {
        return ifaBankId;
    }

    public String getIfaBankName() {
        return ifaBankName;
    }

    public String getIfaRealName() {
        return ifaRealName;
    }

    public String getInvoiceId() {
        return invoiceId;
    }

    public String getInvoiceStatus() {
        return invoiceStatus;
    }

    public String getOrderId() {
        return orderId;
    }

    public String getPayEndTime() {
        return payEndTime;
    }

    public String getPlaceTime() {
        return placeTime;
    }

    public String getQuantity() {
        return quantity;
    }

    public String getRealName() {
        return realName;
    }

    public String getSource() {
        return source;
    }

    public String getStatus() {
        return status;
    }

    public String getToAccountTime() {
        return toAccountTime;
    }

    public String getTransactionTarget() {
        return transactionTarget;
    }

    public String getTransactionType() {
        return transactionType;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public void setAssetId(String assetId) {
        this.assetId = assetId;
    }

    public void setBankCardNo(String bankCardNo) {
        this.bankCardNo = bankCardNo;
    }

    public void setBankId(String bankId) {
        this.bankId = bankId;
    }

    public void setBankName(String bankName) {
        this.bankName = bankName;
    }

    public void setCurrentTime(String currentTime) {
        this.currentTime = currentTime;
    }

    public void setExpireTime(String expireTime) {
        this.expireTime = expireTime;
    }

    public void setIfaBankCardNo(String ifaBankCardNo) {
        this.ifaBankCardNo = ifaBankCardNo;
    }

    public void setIfaBankId(String ifaBankId) {
        this.ifaBankId = ifaBankId;
    }

    public void setIfaBankName(String ifaBankName) {
        this.ifaBankName = ifaBankName;
    }

    public void setIfaRealName(String ifaRealName) {
        this.ifaRealName = ifaRealName;
    }

    public void setInvoiceId(String invoiceId) {
        this.invoiceId = invoiceId;
    }

    public void setInvoiceStatus(String invoiceStatus) {
        this.invoiceStatus = invoiceStatus;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public void setPayEndTime(String payEndTime) {
        this.payEndTime = payEndTime;
    }

    public void setPlaceTime(String placeTime) {
        this.placeTime = placeTime;
    }

    public void setQuantity(String quantity) {
        this.quantity = quantity;
    }

    public void setRealName(String realName) {
        this.realName = realName;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setToAccountTime(String toAccountTime) {
        this.toAccountTime = toAccountTime;
    }

    public void setTransactionTarget(String transactionTarget) {
        this.transactionTarget = transactionTarget;
    }

    public void setTransactionType(String transactionType) {
        this.transactionType = transactionType;
    }
}
