/*
 * Carries the data loaded before a fund redemption: result code and message, fund code and name,
 * bank name, account and display flag, a limit description, a net value, several share figures and
 * a trade token. All fifteen fields are Strings with bare getters and setters, so nothing here is
 * parsed, defaulted or checked.
 */
package com.elravo.ifa.app.standard.model;

public class PublicRedeemLoadModel {
    private String availableBalance;///用户可赎回的份额。如：卡券持有份额大于产品可赎回。则可赎回的份额将会展示卡券持有份额
    private String bankAcco;
    private String bankName;///"招商银行",
    private String bankShow;///1,
    private String code;///"0",
    private String fundCode;///"000540",
    private String fundName;///"华安现金富利A",
    private String limitAmtDesc;///"银行卡限额:单笔1万，单日5万(未开直销)",
    /**
     * lowestRedeemShare, availableBalance, usableremainShare and redeemShare are separate values,
     * and no check here relates any of them to the others.
     */
    private String lowestRedeemShare;
    private String message;///"操作成功！",
    /**
     * natValue is a String, so deriving an amount from it and a share count needs both parsed to
     * numbers first.
     */
    private String natValue;///"1.3322",   净值
    /**
     * The -1 default noted beside redeemShare is not applied by this class; the field stays null
     * until setRedeemShare is called.
     */
    private String redeemShare;///-1.00",  默认-1
    private String shareType;///"0",
    private String tradeToken;
    public String getAvailableBalance() {
        return availableBalance;
    }

    public String getBankAcco() {
        return bankAcco;
    }

    public String getBankName() {
        return bankName;
    }

    public String getBankShow() {
        return bankShow;
    }

    public String getCode() {
        return code;
    }

    public String getFundCode() {
        return fundCode;
    }

    public String getFundName() {
        return fundName;
    }

    public String getLimitAmtDesc() {
        return limitAmtDesc;
    }

    public String getLowestRedeemShare() {
        return lowestRedeemShare;
    }

    public String getMessage() {
        return message;
    }

    public String getNatValue() {
        return natValue;
    }

    public String getRedeemShare() {
        return redeemShare;
    }

    public String getShareType() {
        return shareType;
    }

    public String getTradeToken() {
        return tradeToken;
    }

    public String getUsableremainShare() {
        return usableremainShare;
    }

    /**
     * Declared after its getter; Java allows field declarations anywhere in the class body, so the
     * getter above still reads this field.
     */
    private String usableremainShare;///"7000.00",

    public void setAvailableBalance(String availableBalance) {
        this.availableBalance = availableBalance;
    }

    public void setBankAcco(String bankAcco) {
        this.bankAcco = bankAcco;
    }

    public void setBankName(String bankName) {
        this.bankName = bankName;
    }

    public void setBankShow(String bankShow) {
        this.bankShow = bankShow;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public void setFundCode(String fundCode) {
        this.fundCode = fundCode;
    }

    public void setFundName(String fundName) {
        this.fundName = fundName;
    }

    public void setLimitAmtDesc(String limitAmtDesc) {
        this.limitAmtDesc = limitAmtDesc;
    }

    public void setLowestRedeemShare(String lowestRedeemShare) {
        this.lowestRedeemShare = lowestRedeemShare;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setNatValue(String natValue) {
        this.natValue = natValue;
    }

    public void setRedeemShare(String redeemShare) {
        this.redeemShare = redeemShare;
    }

    public void setShareType(String shareType) {
        this.shareType = shareType;
    }

    public void setTradeToken(String tradeToken) {
        this.tradeToken = tradeToken;
    }

    public void setUsableremainShare(String usableremainShare) {
        this.usableremainShare = usableremainShare;
    }
}
