/*
 * Holds the data for switching the payment method of an existing transaction: the card and holder
 * currently on it, the replacement card and holder, the transaction id and several timing values.
 * Fields are public and also exposed through getters and setters that only copy references, so
 * code can write them either way with the same effect. Unlike the fund models in this package, the
 * class is not Serializable.
 */
package com.elravo.ifa.app.standard.model;

public class PayChangePaymentModel {

    /**
     * currentTime and payEndTime are both text, so any check that payment is still open has to
     * parse both in the same format; no comparison happens here.
     */
    public String currentTime;//查询修改支付方式的当前系统时间
    public String payEndTime;//支付截止时间
    /**
     * The ifaBank group and the unprefixed bank group have the same shape; nothing here ties a
     * card number to its bank id, name or icon, so a change must update every field of a group
     * together.
     */
    public String ifaBankCardNo;//原银行卡号:如建行尾号1234
    public String ifaBankICON;//原银行图标
    public String ifaBankId;//原银行ID
    public String ifaBankName;//原银行名称：如建行
    public String ifaRealName;//原实名
    public String bankCardNo;//新的银行卡号:如建行尾号1234
    public String bankICON;//新的银行图标
    public String bankId;//新的银行ID
    public String bankName;//新的银行名称：如建行
    public String realName;//新的实名
    public String invoiceId;//交易编号
    /**
     * isSplit and isSupper are String flags rather than booleans, so they are tested by text
     * comparison, and a null value means the flag was never set.
     */
    public String isSplit;//是否可拆单
    public String isSupper;//1表示活期，0表示非活期产品
    public String toAccountTime;//到账日期
    public String transferComment;//转账凭证

    public String getBankCardNo() {
        return bankCardNo;
    }

    public String getBankICON() {
        return bankICON;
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

    public String getIfaBankCardNo() {
        return ifaBankCardNo;
    }

    public String getIfaBankICON() {
        return ifaBankICON;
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

    public String getIsSplit() {
        return isSplit;
    }

    public String getIsSupper() {
        return isSupper;
    }

    public String getPayEndTime() {
        return payEndTime;
    }

    public String getRealName() {
        return realName;
    }

    public String getToAccountTime() {
        return toAccountTime;
    }

    public String getTransferComment() {
        return transferComment;
    }

    public void setBankCardNo(String bankCardNo) {
        this.bankCardNo = bankCardNo;
    }

    public void setBankICON(String bankICON) {
        this.bankICON = bankICON;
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

    public void setIfaBankCardNo(String ifaBankCardNo) {
        this.ifaBankCardNo = ifaBankCardNo;
    }

    public void setIfaBankICON(String ifaBankICON) {
        this.ifaBankICON = ifaBankICON;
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

    public void setIsSplit(String isSplit) {
        this.isSplit = isSplit;
    }

    public void setIsSupper(String isSupper) {
        this.isSupper = isSupper;
    }

    public void setPayEndTime(String payEndTime) {
        this.payEndTime = payEndTime;
    }

    public void setRealName(String realName) {
        this.realName = realName;
    }

    public void setToAccountTime(String toAccountTime) {
        this.toAccountTime = toAccountTime;
    }

    public void setTransferComment(String transferComment) {
        this.transferComment = transferComment;
    }



}
