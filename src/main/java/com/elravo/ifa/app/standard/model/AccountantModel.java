/*
 * Describes an advisor profile as submitted for review: identity and ID-card images, company
 * details, logos in three sizes, the review state and any rejection note. Every field except the
 * avatar is a string stored exactly as set. There is no validation, defaulting or derivation, so
 * callers own format checks and null handling. The class is Java-serializable, and serializing it
 * also writes the nested avatar object.
 */
package com.elravo.ifa.app.standard.model;

import java.io.Serializable;

/**
 * fa信息实体
 */
public class AccountantModel implements Serializable {

    /**
     * 驳回说明
     */
    private String auditOpinion;
    /**
     * 审核状态
     */
    private String auditingStatus;
    /**
     * 头像
     */
    private AvatarModel avatar;
    /**
     * 品牌
     */
    private String brand;
    /**
     * 名片照片
     */
    private String businessCardImg;
    /**
     * 公司
     */
    private String company;
    /**
     * 公司地址
     */
    private String companyAdress;
    /**
     * 公司名称
     */
    private String companyName;
    /**
     * 投顾id
     */
    private String faId;
    /**
     * 投顾类型
     */
    private String faType;
    /**
     * 身份证照
     */
    private String idCardImg;
    /**
     * 身份证照大图
     */
    private String idCardImgFull;
    /**
     * 身份证号码
     */
    private String idCardNo;
    /**
     * 邀请码
     *
     */
    private String inviteCode;
    /**
     * logo大图
     */
    private String logoBig;
    /**
     * logo中图
     */
    private String logoMedium;
    /**
     * logo小图
     */
    private String logoSmall;
    /**
     * fA职位
     */
    private String position;
    /**
     * 真实姓名
     */
    private String realName;
    /**
     * client端显示的头衔
     */
    private String salutationTitle;
    /**
     * 联系电话
     */
    private String tel;

    public String getAuditOpinion() {
        return auditOpinion;
    }

    /**
     * Raw review state. Nothing here ties it to auditOpinion, so a rejection note can stay set
     * after the state changes.
     */
    public String getAuditingStatus() {
        return auditingStatus;
    }

    /**
     * Returns the stored object itself, so a caller's changes to it show up in this model.
     */
    public AvatarModel getAvatar() {
        return avatar;
    }

    public String getBrand() {
        return brand;
    }

    public String getBusinessCardImg() {
        return businessCardImg;
    }

    /**
     * Kept apart from companyName; the two are set independently and neither falls back to the
     * other.
     */
    public String getCompany() {
        return company;
    }

    public String getCompanyAdress() {
        return companyAdress;
    }

    public String getCompanyName() {
        return companyName;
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

    /**
     * The regular and full-size ID-card images are separate fields; setting one leaves the other
     * untouched.
     */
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
     * Each logo size is its own field with no fallback, so an unset size returns null even when
     * another size is present.
     */
    public String getLogoBig() {
        return logoBig;
    }

    public String getLogoMedium() {
        return logoMedium;
    }

    public String getLogoSmall() {
        return logoSmall;
    }

    public String getPosition() {
        return position;
    }

    public String getRealName() {
        return realName;
    }

    /**
     * Returned as set; the model does not build it from realName or position.
     */
    public String getSalutationTitle() {
        return salutationTitle;
    }

    public String getTel() {
        return tel;
    }

    public void setAuditOpinion(String auditOpinion) {
        this.auditOpinion = auditOpinion;
    }

    /**
     * Accepts any string; there is no list of allowed states here.
     */
    public void setAuditingStatus(String auditingStatus) {
        this.auditingStatus = auditingStatus;
    }

    /**
     * Java serialization of this model fails with NotSerializableException unless the avatar's
     * runtime type is itself serializable. Null is accepted and serializes fine.
     */
    public void setAvatar(AvatarModel avatar) {
        this.avatar = avatar;
    }

    public void setBrand(String brand) {
        this.brand = brand;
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

    /**
     * Stored verbatim; no length or checksum check is made.
     */
    public void setIdCardNo(String idCardNo) {
        this.idCardNo = idCardNo;
    }

    public void setInviteCode(String inviteCode) {
        this.inviteCode = inviteCode;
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

    public void setPosition(String position) {
        this.position = position;
    }

    public void setRealName(String realName) {
        this.realName = realName;
    }

    public void setSalutationTitle(String salutationTitle) {
        this.salutationTitle = salutationTitle;
    }

    /**
     * Contact number stored as given, with no format check.
     */
    public void setTel(String tel) {
        this.tel = tel;
    }

}
