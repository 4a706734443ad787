/*
 * Holds a user's account-setup flags and investor-qualification status, all as strings. Setting
 * the professional-investor JSON string also parses it into a ProfessionalModel, so
 * getMProfessionalModel always reflects the last setProfessionalInvestorInfo call. The plain flags
 * start as empty strings. accreditedInvestorStatus, accreditedInvestorApplyStatus,
 * professionalInvestorInfo, isVisitCustomer, isSetUserInfo and the parsed model start as null.
 * getAccreditedInvestorApplyStatusName reads through the defaulting getter rather than the raw
 * field, so it never sees null.
 */
package com.elravo.ifa.app.standard.model;

import android.text.TextUtils;

import com.elravo.ifa.app.standard.model.status.ProfessionalModel;
import com.elravo.king.framework.util.JsonUtils;

public class UserStatusModel {
    /**
     * These flags default to "" rather than null, so their getters return an empty string before
     * any setter runs.
     */
    private String isSetTradePassword = "";
    private String isBindBank = "";
    private String isPayMoney = "";
    private String isBindFa = "";
    private String isApplyFa = "";
    private String isTestRisk = "";
    private String isSetIdCardValidity = "";
    private String isHaveBindBankCard = "";
    private String bankCardNo = "";
    private String isEnableAccreditedInvestor = "";
    /**
     * Unlike the flags above, this starts as null, and its getter returns it unchanged.
     */
    private String accreditedInvestorStatus;

    public String getIsVisitCustomer() {
        return isVisitCustomer;
    }

    public void setIsVisitCustomer(String isVisitCustomer) {
        this.isVisitCustomer = isVisitCustomer;
    }

    private String accreditedInvestorApplyStatus;

    /**
     * TextUtils.isEmpty covers both null and "", so this getter substitutes "--" for either and
     * never returns null or empty.
     */
    public String getAccreditedInvestorApplyStatus() {
        if (!TextUtils.isEmpty(accreditedInvestorApplyStatus)) {
            return accreditedInvestorApplyStatus;
        }else{
            return "--";
        }
    }

    public void setAccreditedInvestorApplyStatus(String accreditedInvestorApplyStatus) {
        this.accreditedInvestorApplyStatus = accreditedInvestorApplyStatus;
    }
    /**
     * Compares against the getter, not the field, so an unset status arrives as "--" and falls
     * through to the last branch. For example, "11" gives "审核中", "12" gives "请重试", and null, "--"
     * or any other value gives "未认定".
     */
    public String getAccreditedInvestorApplyStatusName() {
        if ("11".equals(getAccreditedInvestorApplyStatus())) {
            return "审核中";
        } else if ("12".equals(getAccreditedInvestorApplyStatus())) {
            return "请重试";
        }else{
            return "未认定";
        }
    }

    private String professionalInvestorInfo;
    private String isVisitCustomer;
    private String isSetUserInfo;

    public String getIsSetUserInfo() {
        return isSetUserInfo;
    }

    /**
     * Returns the object parsed by the most recent setProfessionalInvestorInfo call, and null if
     * that setter has never been called.
     */
    public ProfessionalModel getMProfessionalModel() {
        return mProfessionalModel;
    }

    public void setIsSetUserInfo(String isSetUserInfo) {
        this.isSetUserInfo = isSetUserInfo;
    }

    /**
     * Derived from professionalInvestorInfo and has no setter of its own, so it changes only
     * through setProfessionalInvestorInfo.
     */
    private ProfessionalModel mProfessionalModel;

    public String getAccreditedInvestorStatus() {
        return accreditedInvestorStatus;
    }

    public void setAccreditedInvestorStatus(String accreditedInvestorStatus) {
        this.accreditedInvestorStatus = accreditedInvestorStatus;
    }

    public String getProfessionalInvestorInfo() {
        return professionalInvestorInfo;
    }

    public void setProfessionalInvestorInfo(String professionalInvestorInfo) {
        // Parses before storing the raw string so that the two fields stay in step. What ends up
        // here for null or malformed JSON depends on JsonUtils.fromJson.
        mProfessionalModel = JsonUtils.fromJson(professionalInvestorInfo, ProfessionalModel.class);
        this.professionalInvestorInfo = professionalInvestorInfo;
    }


    public String getBankCardNo() {
        return bankCardNo;
    }

    public void setBankCardNo(String bankCardNo) {
        this.bankCardNo = bankCardNo;
    }

    public String getIsEnableAccreditedInvestor() {
        return isEnableAccreditedInvestor;
    }

    public void setIsEnableAccreditedInvestor(String isEnableAccreditedInvestor) {
        this.isEnableAccreditedInvestor = isEnableAccreditedInvestor;
    }

    public String getIsHaveBindBankCard() {
        return isHaveBindBankCard;
    }

    public void setIsHaveBindBankCard(String isHaveBindBankCard) {
        this.isHaveBindBankCard = isHaveBindBankCard;
    }

    public String getIsSetIdCardValidity() {
        return isSetIdCardValidity;
    }

    public void setIsSetIdCardValidity(String isSetIdCardValidity) {
        this.isSetIdCardValidity = isSetIdCardValidity;
    }

    public String getIsTestRisk() {
        return isTestRisk;
    }

    public void setIsTestRisk(String isTestRisk) {
        this.isTestRisk = isTestRisk;
    }

    public String getIsApplyFa() {
        return isApplyFa;
    }

    public void setIsApplyFa(String isApplyFa) {
        this.isApplyFa = isApplyFa;
    }

    public String getIsBindFa() {
        return isBindFa;
    }

    public void setIsBindFa(String isBindFa) {
        this.isBindFa = isBindFa;
    }

    public String getIsPayMoney() {
        return isPayMoney;
    }

    public void setIsPayMoney(String isPayMoney) {
        this.isPayMoney = isPayMoney;
    }

    public String getIsBindBank() {
        return isBindBank;
    }

    public void setIsBindBank(String isBindBank) {
        this.isBindBank = isBindBank;
    }

    public String getIsSetTradePassword() {
        return isSetTradePassword;
    }

    public void setIsSetTradePassword(String isSetTradePassword) {
        this.isSetTradePassword = isSetTradePassword;
    }
}
