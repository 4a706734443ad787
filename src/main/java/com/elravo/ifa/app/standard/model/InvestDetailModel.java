/*
 * Holds the detail of one held asset or insurance policy for display, all as Strings behind plain
 * getters and setters. It covers amounts, income, status, contract and seller information, links
 * and several text slots. Some fields are public and others private, so public ones can be read or
 * written both directly and through their accessors, which act on the same field. The class is not
 * Serializable, and no method derives one value from another: each setter only stores what it is
 * given.
 */
package com.elravo.ifa.app.standard.model;

/**
 * 投资金额详情
 */
public class InvestDetailModel{




    /**
     * buttonType through tips are public, so writing the tips field directly and calling setTips
     * both change the one tips field.
     */
    public String buttonType;
    public String createdTime;
    public String tips;
    /**
     * day_income is private, so it is reachable only through getDay_income and setDay_income,
     * whose underscore breaks the camel-case pattern the other accessors follow.
     */
    private String day_income;
    public String assetType;
    /**
     * value and totalRevenue are Strings, so any arithmetic on them needs parsing first, for
     * example new BigDecimal("12.50").
     */
    public String value;
    public String assetId;
    public String totalRevenue;
    public String assetName;
    /**
     * isRedemption is a public String, so a direct read and getIsRedemption return the same text,
     * which may be null.
     */
    public String isRedemption;
    public String banner;
    public String fundType;
    public String assetCode;
    public String name;
    /**
     * productCategory and secondaryCategory are two independent Strings; nothing here checks that
     * the second belongs to the first.
     */
    private String productCategory;
    private String secondaryCategory;
    public String detail;
    private String bankInfo;
    private String contNo;
    private String status;
    private String state;
    private String productId;
    /**
     * insuaranceLogo keeps its spelling in getInsuaranceLogo and setInsuaranceLogo, as do
     * insuaranceNo and insuaranceName, so property names must match that spelling exactly.
     */
    private String insuaranceLogo;
    public String typeContract;
    public String agreementUrl;
    /**
     * years is a String, so it reads null, not 0, when never set.
     */
    private String years; //保险周期
    private String orderId;
    private String subDetail;
    /**
     * isShowContract, like isRedemption, is a String rather than a boolean, so callers test its
     * text with equals and must allow for null.
     */
    private String isShowContract;
    public String bottomTips; //底部提示语
    private String btnContractTxt;
    /**
     * hotline is kept as text, so leading zeros or separators survive exactly as stored.
     */
    private String hotline;
    /**
     * url and agreementUrl are stored as given; nothing here checks their form.
     */
    private String url;
    public String subProductId;

    /**
     * The seller fields recoSex, recoName and recoCertNum and the policy fields insuaranceNo,
     * insuaranceName and contractDetails are all private and reachable only through their
     * accessors.
     */
    private String recoSex; //销售人性别
    private String insuaranceNo; //保险编号
    private String recoName; //销售人姓名
    private String contractDetails; //其他信息
    private String insuaranceName; //保险名称
    private String recoCertNum; //销售证书号

    /**
     * topDetail and detail are separate public fields, and subDetail is a third, private one;
     * setting one never touches the others.
     */
    public String topDetail;


    /**
     * Getters return the stored field as is, null included, with no formatting or defaulting.
     */
    public String getAgreementUrl() {
        return agreementUrl;
    }

    public String getAssetCode() {
        return assetCode;
    }

    public String getAssetId() {
        return assetId;
    }

    public String getAssetName() {
        return assetName;
    }

    public String getAssetType() {
        return assetType;
    }

    public String getBankInfo() {
        return bankInfo;
    }

    public String getBanner() {
        return banner;
    }

    public String getBottomTips() {
        return bottomTips;
    }

    public String getBtnContractTxt() {
        return btnContractTxt;
    }

    public String getButtonType() {
        return buttonType;
    }

    public String getContNo() {
        return contNo;
    }

    public String getContractDetails() {
        return contractDetails;
    }

    public String getCreatedTime() {
        return createdTime;
    }

    public String getDay_income() {
        return day_income;
    }

    public String getDetail() {
        return detail;
    }

    public String getFundType() {
        return fundType;
    }

    public String getHotline() {
        return hotline;
    }

    public String getInsuaranceLogo() {
        return insuaranceLogo;
    }

    public String getInsuaranceName() {
        return insuaranceName;
    }

    public String getInsuaranceNo() {
        return insuaranceNo;
    }

    public String getIsRedemption() {
        return isRedemption;
    }

    public String getIsShowContract() {
        return isShowContract;
    }

    public String getName() {
        return name;
    }

    public String getOrderId() {
        return orderId;
    }

    public String getProductCategory() {
        return productCategory;
    }

    public String getProductId() {
        return productId;
    }

    public String getRecoCertNum() {
        return recoCertNum;
    }

    public String getRecoName() {
        return recoName;
    }

    public String getRecoSex() {
        return recoSex;
    }

    public String getSecondaryCategory() {
        return secondaryCategory;
    }

    public String getState() {
        return state;
    }

    public String getStatus() {
        return status;
    }

    public String getSubDetail() {
        return subDetail;
    }

    public String getSubProductId() {
        return subProductId;
    }

    public String getTips() {
        return tips;
    }

    public String getTopDetail() {
        return topDetail;
    }

    public String getTotalRevenue() {
        return totalRevenue;
    }

    public String getTypeContract() {
        return typeContract;
    }

    public String getUrl() {
        return url;
    }

    public String getValue() {
        return value;
    }

    /**
     * getValueTimeDesc reads the public field declared at the end of the class. Java lets methods
     * use a field declared later in the class, so that position has no effect.
     */
    public String getValueTimeDesc() {
        return valueTimeDesc;
    }

    public String getYears() {
        return years;
    }

    /**
     * Setters only assign. None validates, trims or rejects null, so a null argument clears the
     * field.
     */
    public void setAgreementUrl(String agreementUrl) {
        this.agreementUrl = agreementUrl;
    }

    public void setAssetCode(String assetCode) {
        this.assetCode = assetCode;
    }

    public void setAssetId(String assetId) {
        this.assetId = assetId;
    }

    public void setAssetName(String assetName) {
        this.assetName = assetName;
    }

    public void setAssetType(String assetType) {
        this.assetType = assetType;
    }

    public void setBankInfo(String bankInfo) {
        this.bankInfo = bankInfo;
    }

    public void setBanner(String banner) {
        this.banner = banner;
    }

    public void setBottomTips(String bottomTips) {
        this.bottomTips = bottomTips;
    }

    public void setBtnContractTxt(String btnContractTxt) {
        this.btnContractTxt = btnContractTxt;
    }

    public void setButtonType(String buttonType) {
        this.buttonType = buttonType;
    }

    public void setContNo(String contNo) {
        this.contNo = contNo;
    }

    public void setContractDetails(String contractDetails) {
        this.contractDetails = contractDetails;
    }

    public void setCreatedTime(String createdTime) {
        this.createdTime = createdTime;
    }

    public void setDay_income(String day_income) {
        this.day_income = day_income;
    }

    public void setDetail(String detail) {
        this.detail = detail;
    }

    public void setFundType(String fundType) {
        this.fundType = fundType;
    }

    public void setHotline(String hotline) {
        this.hotline = hotline;
    }

    public void setInsuaranceLogo(String insuaranceLogo) {
        this.insuaranceLogo = insuaranceLogo;
    }

    public void setInsuaranceName(String insuaranceName) {
        this.insuaranceName = insuaranceName;
    }

    public void setInsuaranceNo(String insuaranceNo) {
        this.insuaranceNo = insuaranceNo;
    }

    public void setIsRedemption(String isRedemption) {
        this.isRedemption = isRedemption;
    }

    public void setIsShowContract(String isShowContract) {
        this.isShowContract = isShowContract;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public void setProductCategory(String productCategory) {
        this.productCategory = productCategory;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public void setRecoCertNum(String recoCertNum) {
        this.recoCertNum = recoCertNum;
    }

    public void setRecoName(String recoName) {
        this.recoName = recoName;
    }

    public void setRecoSex(String recoSex) {
        this.recoSex = recoSex;
    }

    public void setSecondaryCategory(String secondaryCategory) {
        this.secondaryCategory = secondaryCategory;
    }

    public void setState(String state) {
        this.state = state;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setSubDetail(String subDetail) {
        this.subDetail = subDetail;
    }

    public void setSubProductId(String subProductId) {
        this.subProductId = subProductId;
    }

    public void setTips(String tips) {
        this.tips = tips;
    }

    public void setTopDetail(String topDetail) {
        this.topDetail = topDetail;
    }

    public void setTotalRevenue(String totalRevenue) {
        this.totalRevenue = totalRevenue;
    }

    public void setTypeContract(String typeContract) {
        this.typeContract = typeContract;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public void setValueTimeDesc(String valueTimeDesc) {
        this.valueTimeDesc = valueTimeDesc;
    }

    public void setYears(String years) {
        this.years = years;
    }

    /**
     * Public like value, so direct writes and setValueTimeDesc change the same field.
     */
    public String valueTimeDesc;

}
