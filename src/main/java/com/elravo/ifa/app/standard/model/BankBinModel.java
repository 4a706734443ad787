/*
 * Mutable bank id and code pair from a card-number lookup; both are plain text and null until set.
 */
package com.elravo.ifa.app.standard.model;

/**
 * 银行卡 bin 查询结果
 */
public class BankBinModel {
    private String bankId;
    private String code;

    public String getBankId() {
        return bankId;
    }

    public String getCode() {
        return code;
    }

    public void setBankId(String bankId) {
        this.bankId = bankId;
    }

    public void setCode(String code) {
        this.code = code;
    }
}
