/*
 * Holds two account status values, the qualified-investor flag and the risk questionnaire result,
 * as strings passed through getters and setters unchanged.
 */
package com.elravo.ifa.app.standard.model;

public class AccountStatusModel {
    /**合格投资者**/
    private String accreditInverstorSelf;
    /**风险承受能力问卷评估结果**/
    private String investmentConfirmation;

    /**
     * An unset value reads as null; nothing here supplies a default.
     */
    public String getAccreditInverstorSelf() {
        return accreditInverstorSelf;
    }

    public String getInvestmentConfirmation() {
        return investmentConfirmation;
    }

    public void setAccreditInverstorSelf(String accreditInverstorSelf) {
        this.accreditInverstorSelf = accreditInverstorSelf;
    }

    public void setInvestmentConfirmation(String investmentConfirmation) {
        this.investmentConfirmation = investmentConfirmation;
    }
}
