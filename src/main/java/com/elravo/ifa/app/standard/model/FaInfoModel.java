/*
 * Holds one advisor's profile as a flat set of string fields with getter and setter pairs,
 * including company, audit, logo, invite-code and ext_info_ values. Almost every setter only
 * stores its argument. setBankCard also parses its JSON text into a BankCardModel through
 * JsonUtils.fromJson, so the raw text and the parsed object are kept side by side. The public
 * fields start as empty strings while the private ones start as null, and callers see those values
 * through the getters until a setter runs. No method reads or combines other fields, so company,
 * companyName, tempCompany and ext_info_company stay independent.
 */
package com.elravo.ifa.app.standard.model;

import com.elravo.king.framework.util.JsonUtils;

/**
 * FA信息类
 */

public class FaInfoModel {

    /**
     * These public fields start as empty strings, so their getters return "" rather than null
     * until set; callers may also write them directly and bypass the setters.
     */
    public String faId = "";// id
    public String realName = "";// 名字
    public String company = "";// 所在机构
    public String faType = "";// 所在机构--空
    public String position = "";// 职位
    public String avatar = "";// 头像
    public String inviteCode = "";// 邀请码
    public String tel = "";// 手机号
    public String idCardNo = "";// 身份证号码
    public String companyName = "";//公司名称
    public String companyAdress = "";//公司地址

    /**
     * The private fields below have no initializer, so each getter returns null until its setter
     * is called.
     */
    private String auditOpinion;// 审批意见
    private String auditingStatus;// 审批状态
    /**
     * Raw bank card JSON text; setBankCard stores it after parsing it into mBankCardModel.
     */
    private String bankCard;//银行卡基本信息
    /**
     * Parsed form of bankCard; it has no setter of its own and is written only inside setBankCard,
     * so it stays null until that method runs.
     */
    private BankCardModel mBankCardModel;
    private String businessCardImg;//名片图片源
    private String customServiceTel;//客服电话
    private String idCardImg;//身份证照片正面
    private String idCardImgFull;//身份证照片参照正面
    private String isEnableAccreditedInvestor;//是否开通合格投资者
    private String logoBig;//大logo
    private String logoMedium;//中logo
    private String logoSmall;//小logo
    private String noah_fa_section;//职位
    private String numberOfCustomers;//客户数量
    private String safeInviteCode;//安全邀请码
    private String salutationTitle;//称谓
    /**
     * Kept apart from company, companyName and ext_info_company; no method here copies one into
     * another.
     */
    private String tempCompany;//编辑的公司

    /**
     * The ext_info_ fields are stored as given; no setter parses or splits them, so any structure
     * inside ext_info_photos or ext_info_certificate is left to the reader.
     */
    private String ext_info_area; //工作区域
    private String ext_info_certificate;// 证书
    private String ext_info_company;// 编辑的公司
    private String ext_info_elite_medal;// 是否有精英勋章
    private String ext_info_photos;// 荣誉图片组
    private String ext_info_position;// 编辑的职位
    private String ext_info_profile;// 个人简介
    private String ext_info_working_hours;// 工作时间

    public String getAuditOpinion() {
        return auditOpinion;
    }

    public String getAuditingStatus() {
        return auditingStatus;
    }

    /**
     * Returns the public avatar field, which may have been written directly rather than through
     * setAvatar.
     */
    public String getAvatar() {
        return avatar;
    }

    public String getBankCard() {
        return bankCard;
    }

    public String getBusinessCardImg() {
        return businessCardImg;
    }

    public String getCompany() {
        return company;
    }

    public String getCompanyAdress() {
        return companyAdress;
    }

    public String getCompanyName() {
        return companyName;
    }

    public String getCustomServiceTel() {
        return customServiceTel;
    }

    public String getExt_info_area() {
        return ext_info_area;
    }

    public String getExt_info_certificate() {
        return ext_info_certificate;
    }

    public String getExt_info_company() {
        return ext_info_company;
    }

    public String getExt_info_elite_medal() {
        return ext_info_elite_medal;
    }

    public String getExt_info_photos() {
        return ext_info_photos;
    }

    public String getExt_info_position() {
        return ext_info_position;
    }

    public String getExt_info_profile() {
        return ext_info_profile;
    }

    public String getExt_info_working_hours() {
        return ext_info_working_hours;
    }

    public String getFaId() {
        return faId;
    }

    public String getFaType() {
        return faType;
    }

    public String getIdCardImg() {
        return idCardImg;
    }

    public String getIdCardImgFull() {
        return idCardImgFull;
    }

    public String getIdCardNo() {
        return idCardNo;
    }

    public String getInviteCode() {
        return inviteCode;
    }

    /**
     * Returned as the raw string stored; no conversion to a boolean happens here.
     */
    public String getIsEnableAccreditedInvestor() {
        return isEnableAccreditedInvestor;
    }

    public String getLogoBig() {
        return logoBig;
    }

    public String getLogoMedium() {
        return logoMedium;
    }

    public String getLogoSmall() {
        return logoSmall;
    }

    /**
     * Returns the object produced by the latest setBankCard call, or null if setBankCard has not
     * run; it is not rebuilt from getBankCard on each call.
     */
    public BankCardModel getMBankCardModel() {
        return mBankCardModel;
    }

    public String getNoah_fa_section() {
        return noah_fa_section;
    }

    /**
     * The customer count stays a string; callers that need a number must parse it themselves.
     */
    public String getNumberOfCustomers() {
        return numberOfCustomers;
    }

    public String getPosition() {
        return position;
    }

    public String getRealName() {
        return realName;
    }

    public String getSafeInviteCode() {
        return safeInviteCode;
    }

    public String getSalutationTitle() {
        return salutationTitle;
    }

    public String getTel() {
        return tel;
    }

    public String getTempCompany() {
        return tempCompany;
    }

    public void setAuditOpinion(String auditOpinion) {
        this.auditOpinion = auditOpinion;
    }

    public void setAuditingStatus(String auditingStatus) {
        this.auditingStatus = auditingStatus;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    /**
     * Parses the JSON first and stores the raw text second, so if fromJson throws, neither
     * bankCard nor mBankCardModel changes and the pair stays consistent.
     */
    public void setBankCard(String bankCard) {
        // The result of fromJson replaces any earlier parsed card outright; nothing is merged with
        // the previous value.
        mBankCardModel = JsonUtils.fromJson(bankCard, BankCardModel.class);
        this.bankCard = bankCard;
    }

    public void setBusinessCardImg(String businessCardImg) {
        this.businessCardImg = businessCardImg;
    }

    public void setCompany(String company) {
        this.company = company;
    }

    public void setCompanyAdress(String companyAdress) {
        this.companyAdress = companyAdress;
    }

    public void setCompanyName(String companyName) {
        this.companyName = companyName;
    }

    public void setCustomServiceTel(String customServiceTel) {
        this.customServiceTel = customServiceTel;
    }

    public void setExt_info_area(String ext_info_area) {
        this.ext_info_area = ext_info_area;
    }

    public void setExt_info_certificate(String ext_info_certificate) {
        this.ext_info_certificate = ext_info_certificate;
    }

    public void setExt_info_company(String ext_info_company) {
        this.ext_info_company = ext_info_company;
    }

    public void setExt_info_elite_medal(String ext_info_elite_medal) {
        this.ext_info_elite_medal = ext_info_elite_medal;
    }

    public void setExt_info_photos(String ext_info_photos) {
        this.ext_info_photos = ext_info_photos;
    }

    public void setExt_info_position(String ext_info_position) {
        this.ext_info_position = ext_info_position;
    }

    public void setExt_info_profile(String ext_info_profile) {
        this.ext_info_profile = ext_info_profile;
    }

    public void setExt_info_working_hours(String ext_info_working_hours) {
        this.ext_info_working_hours = ext_info_working_hours;
    }

    /**
     * faId is public, so this setter is one of two ways to change it; the other is a direct field
     * write.
     */
    public void setFaId(String faId) {
        this.faId = faId;
    }

    public void setFaType(String faType) {
        this.faType = faType;
    }

    public void setIdCardImg(String idCardImg) {
        this.idCardImg = idCardImg;
    }

    public void setIdCardImgFull(String idCardImgFull) {
        this.idCardImgFull = idCardImgFull;
    }

    public void setIdCardNo(String idCardNo) {
        this.idCardNo = idCardNo;
    }

    public void setInviteCode(String inviteCode) {
        this.inviteCode = inviteCode;
    }

    public void setIsEnableAccreditedInvestor(String isEnableAccreditedInvestor) {
        this.isEnableAccreditedInvestor = isEnableAccreditedInvestor;
    }

    public void setLogoBig(String logoBig) {
        this.logoBig = logoBig;
    }

    public void setLogoMedium(String logoMedium) {
        this.logoMedium = logoMedium;
    }

    public void setLogoSmall(String logoSmall) {
        this.logoSmall = logoSmall;
    }

    public void setNoah_fa_section(String noah_fa_section) {
        this.noah_fa_section = noah_fa_section;
    }

    public void setNumberOfCustomers(String numberOfCustomers) {
        this.numberOfCustomers = numberOfCustomers;
    }

    public void setPosition(String position) {
        this.position = position;
    }

    public void setRealName(String realName) {
        this.realName = realName;
    }

    public void setSafeInviteCode(String safeInviteCode) {
        this.safeInviteCode = safeInviteCode;
    }

    public void setSalutationTitle(String salutationTitle) {
        this.salutationTitle = salutationTitle;
    }

    public void setTel(String tel) {
        this.tel = tel;
    }

    public void setTempCompany(String tempCompany) {
        this.tempCompany = tempCompany;
    }
}
