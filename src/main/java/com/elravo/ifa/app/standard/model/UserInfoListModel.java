/*
 * Per-channel user record: for one company id it carries the risk assessment level, text and
 * expiry, bank-card binding and card details, the trade-password flag, and the accredited-investor
 * status, validity window and application status, all as strings.
 * UserInfoModel.setCompanyRiskBindCardAccreditedInvestorInfoList builds a list of these from JSON
 * with JsonUtils.fromJsonList and indexes them by companyId.
 * UserInfoModel.getUserInfoListByCompanyId then returns them by that key.
 */
package com.elravo.ifa.app.standard.model;

/**
 * 用户在各个交易通道上的信息
 * 
 */
public class UserInfoListModel
{
    /**
     * This is the key under which UserInfoModel stores the entry. An entry whose companyId is null
     * or empty is dropped during indexing, and a later entry with the same id replaces an earlier
     * one in the map.
     */
    private String companyId;

    /**
     * Per-company counterpart of UserInfoModel.riskLevel; nothing in these models copies one into
     * the other, so the two values can differ.
     */
    private String riskLevel;

    private String riskText;

    private String riskExpire;

    /**
     * Unlike UserInfoModel's isBindBankCard, which defaults to "0", this field has no default, so
     * an unset value is null.
     */
    private String isBindBankCard;

    private String bankName;

    private String bankCardNo;

    private String isSetTradePassword;

    private String accreditedInvestorStatus;

    private String accreditedInvestorExpireStartTime;

    private String accreditedInvestorExpireEndTime;

    /**
     * Raw application status. Unlike UserInfoModel.getAccreditedInvestorApplyStatus, this getter
     * does no "--" substitution, so an unset status comes back as null or empty.
     */
    private String accreditedInvestorApplyStatus;

    /**
     * Bank id of the card bound on this channel, held separately from the account-level bankId in
     * UserInfoModel.
     */
    private String bankId;

    public String getCompanyId()
    {
        return companyId;
    }

    public void setCompanyId(String companyId)
    {
        this.companyId = companyId;
    }

    public String getRiskLevel()
    {
        return riskLevel;
    }

    public void setRiskLevel(String riskLevel)
    {
        this.riskLevel = riskLevel;
    }

    public String getRiskText()
    {
        return riskText;
    }

    public void setRiskText(String riskText)
    {
        this.riskText = riskText;
    }

    public String getRiskExpire()
    {
        return riskExpire;
    }

    public void setRiskExpire(String riskExpire)
    {
        this.riskExpire = riskExpire;
    }

    public String getIsBindBankCard()
    {
        return isBindBankCard;
    }

    public void setIsBindBankCard(String isBindBankCard)
    {
        this.isBindBankCard = isBindBankCard;
    }

    public String getBankName()
    {
        return bankName;
    }

    public void setBankName(String bankName)
    {
        this.bankName = bankName;
    }

    public String getBankCardNo()
    {
        return bankCardNo;
    }

    public void setBankCardNo(String bankCardNo)
    {
        this.bankCardNo = bankCardNo;
    }

    public String getIsSetTradePassword()
    {
        return isSetTradePassword;
    }

    public void setIsSetTradePassword(String isSetTradePassword)
    {
        this.isSetTradePassword = isSetTradePassword;
    }

    public String getAccreditedInvestorStatus()
    {
        return accreditedInvestorStatus;
    }

    public void setAccreditedInvestorStatus(String accreditedInvestorStatus)
    {
        this.accreditedInvestorStatus = accreditedInvestorStatus;
    }

    public String getAccreditedInvestorExpireStartTime()
    {
        return accreditedInvestorExpireStartTime;
    }

    public void setAccreditedInvestorExpireStartTime(String accreditedInvestorExpireStartTime)
    {
        this.accreditedInvestorExpireStartTime = accreditedInvestorExpireStartTime;
    }

    public String getAccreditedInvestorExpireEndTime()
    {
        return accreditedInvestorExpireEndTime;
    }

    public void setAccreditedInvestorExpireEndTime(String accreditedInvestorExpireEndTime)
    {
        this.accreditedInvestorExpireEndTime = accreditedInvestorExpireEndTime;
    }

    public String getAccreditedInvestorApplyStatus()
    {
        return accreditedInvestorApplyStatus;
    }

    public void setAccreditedInvestorApplyStatus(String accreditedInvestorApplyStatus)
    {
        this.accreditedInvestorApplyStatus = accreditedInvestorApplyStatus;
    }

    public String getBankId() {
        return bankId;
    }

    public void setBankId(String bankId) {
        this.bankId = bankId;
    }
}
