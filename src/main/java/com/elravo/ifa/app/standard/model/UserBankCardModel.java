/*
 * Holds one of the user's bank cards as four strings: bank id, bank name, bank icon reference and
 * card number. Implementing Serializable lets an instance go through Java serialization, for
 * example as an Intent extra; with no declared serialVersionUID the id is derived from the class
 * layout, so adding or renaming fields changes the serialized form.
 */
package com.elravo.ifa.app.standard.model;

import java.io.Serializable;

/**
 * 用户银行卡model
 */
public class UserBankCardModel implements Serializable {
    private String bankId;
    private String bankName;
    private String bankICON;
    private String cardNo;

    public String getBankId() {
        return bankId;
    }

    public String getBankName() {
        return bankName;
    }

    public String getBankICON() {
        return bankICON;
    }

    public String getCardNo() {
        return cardNo;
    }

    public void setBankId(String bankId) {
        this.bankId = bankId;
    }

    public void setBankName(String bankName) {
        this.bankName = bankName;
    }

    public void setBankICON(String bankICON) {
        this.bankICON = bankICON;
    }

    public void setCardNo(String cardNo) {
        this.cardNo = cardNo;
    }
}
