/*
 * Carries a user's account profile: identity, the linked bank card with its payment limits, the
 * advisor link and contact details, all stored as strings. Most members are plain accessors.
 * getBankQuotaTip and getQuotaString derive display text from the quota fields, and both need
 * those fields set before they are called.
 */
package com.elravo.ifa.app.standard.model;

/**
 * 账户信息
 */
public class AccountModel {
    /**
     * 头像
     */
    private String avatar;
    /**
     * 银行卡号
     */
    private String bankCardNo;
    /**
     * 银行ID
     */
    private String bankId;
    /**
     * 银行
     */
    private String bankName;
    /**
     * 银行快捷支付单笔交易限额（单位：万元）
     */
    private String bankQuota;
    /**
     * 银行快捷支付单笔交易限额提示
     */
    private String bankQuotaTip;
    /**
     * 公司名称
     */
    private String companyName;
    /**
     * 客服电话
     */
    private String customServiceTel;
    /**
     * 银行快捷支付单日交易限额（单位：万元），为0不限额
     */
    private String dayQuota;
    /**
     * 投顾ID
     */
    private String faId;
    /**
     * faName
     */
    private String faName;
    /**
     * fa电话
     */
    private String faPhone;
    /**
     * 投顾职位
     */
    private String faPosition;
    /**
     * 身份证
     */
    private String idCard;
    /**
     * 邀请码
     */
    private String inviteCode;
    /**
     * 是否申请成为投顾 NO("0", "该用户还没有申请成为fa"), PENDING("1",
     * "该用户已申请成为fa，但还未通过审核"), DONE("2", "该用户已加入fa")
     **/
    private String isApplyFa;
    /**
     * 电话号
     */
    private String mobilePhone;
    /**
     * 真实姓名
     */
    private String realName;
    /**
     * 性别 F为女 M为男
     */
    private String sex;
    /**
     * 手机号
     */
    private String showMobilePhone;

    public String getAvatar() {
        return avatar;
    }

    public String getBankCardNo() {
        return bankCardNo;
    }

    public String getBankId() {
        return bankId;
    }

    public String getBankName() {
        return bankName;
    }

    public String getBankQuota() {
        return bankQuota;
    }

    // 去除空格，并截取"|"之后的内容
    public String getBankQuotaTip() {
        // Needs bankQuotaTip set; a null value throws here. replaceAll takes a regex, and a single
        // space as the pattern removes only ordinary spaces, not tabs or full-width spaces.
        String back = bankQuotaTip.replaceAll(" ", "");
        // Only the first "|" counts, so "a|b|c" yields "b|c".
        int intIndex = back.indexOf("|");
        if (intIndex == -1) {
            // With no "|", the stored value comes back unchanged, spaces included, not the
            // stripped copy.
            return bankQuotaTip;
        } else {
            // Skips the "|". Example: "a | b:5" becomes "a|b:5", "|" is at 1, result is
            // substring(2) = "b:5". A trailing "|" gives "".
            return back.substring(intIndex + 1);
        }
    }

    public String getCompanyName() {
        return companyName;
    }

    public String getCustomServiceTel() {
        return customServiceTel;
    }

    public String getDayQuota() {
        return dayQuota;
    }

    public String getFaId() {
        return faId;
    }

    public String getFaName() {
        return faName;
    }

    public String getFaPhone() {
        return faPhone;
    }

    public String getFaPosition() {
        return faPosition;
    }

    public String getIdCard() {
        return idCard;
    }

    public String getInviteCode() {
        return inviteCode;
    }

    /**
     * Returns the raw code as stored; nothing here maps it to the states listed on the field.
     */
    public String getIsApplyFa() {
        return isApplyFa;
    }

    public String getMobilePhone() {
        return mobilePhone;
    }

    /**
     * Builds a limit sentence from bankQuota and dayQuota in units of ten thousand yuan, putting
     * the unit after each number. dayQuota must be non-null, and only the exact string "0" picks
     * the no-daily-limit wording, so "0.0" or "00" prints as a limit. Example: bankQuota "5" and
     * dayQuota "20" give 线上单笔限额5万，单日限额20万, while dayQuota "0" gives 线上单笔限额5万，单日不限. A null
     * bankQuota prints as the text null.
     */
    public String getQuotaString() {
        String back = "线上单笔限额" + bankQuota + "万，";
        if (dayQuota.equals("0")) {
            back = back + "单日不限";
        } else {
            back = back + "单日限额" + dayQuota + "万";
        }
        return back;
    }

    public String getRealName() {
        return realName;
    }

    public String getSex() {
        return sex;
    }

    public String getShowMobilePhone() {
        return showMobilePhone;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public void setBankCardNo(String bankCardNo) {
        this.bankCardNo = bankCardNo;
    }

    public void setBankId(String bankId) {
        this.bankId = bankId;
    }

    public void setBankName(String bankName) {
        this.bankName = bankName;
    }

    /**
     * Stored as given and placed into getQuotaString verbatim, with no number formatting.
     */
    public void setBankQuota(String bankQuota) {
        this.bankQuota = bankQuota;
    }

    /**
     * getBankQuotaTip reads this value, and a null here makes that getter throw.
     */
    public void setBankQuotaTip(String bankQuotaTip) {
        this.bankQuotaTip = bankQuotaTip;
    }

    public void setCompanyName(String companyName) {
        this.companyName = companyName;
    }

    public void setCustomServiceTel(String customServiceTel) {
        this.customServiceTel = customServiceTel;
    }

    /**
     * Stored as given; getQuotaString compares it as text, so whitespace around "0" stops it from
     * matching.
     */
    public void setDayQuota(String dayQuota) {
        this.dayQuota = dayQuota;
    }

    public void setFaId(String faId) {
        this.faId = faId;
    }

    public void setFaName(String faName) {
        this.faName = faName;
    }

    public void setFaPhone(String faPhone) {
        this.faPhone = faPhone;
    }

    public void setFaPosition(String faPosition) {
        this.faPosition = faPosition;
    }

    public void setIdCard(String idCard) {
        this.idCard = idCard;
    }

    public void setInviteCode(String inviteCode) {
        this.inviteCode = inviteCode;
    }

    public void setIsApplyFa(String isApplyFa) {
        this.isApplyFa = isApplyFa;
    }

    public void setMobilePhone(String mobilePhone) {
        this.mobilePhone = mobilePhone;
    }

    public void setRealName(String realName) {
        this.realName = realName;
    }

    public void setSex(String sex) {
        this.sex = sex;
    }

    public void setShowMobilePhone(String showMobilePhone) {
        this.showMobilePhone = showMobilePhone;
    }

}
