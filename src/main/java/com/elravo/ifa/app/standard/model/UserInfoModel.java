/*
 * Holds the logged-in user's account profile, mostly as strings: identity, contact, bank card,
 * advisor, risk and accredited-investor data. Two setters also build derived state.
 * setAccountStatusList parses its JSON into an AccountStatusModel, which getAccountStatusModel
 * returns. setCompanyRiskBindCardAccreditedInvestorInfoList parses a JSON list into a map of
 * UserInfoListModel keyed by company id, which getUserInfoListByCompanyId reads. getJsonString
 * serialises a fixed subset of the fields to a JSON string. getCompanyIdFormatInt reads the global
 * UserSession.userInfo rather than this instance, so its result depends on which profile the
 * session holds.
 */
package com.elravo.ifa.app.standard.model;

import android.text.TextUtils;

import com.elravo.ifa.app.standard.UserSession;
import com.elravo.king.framework.util.StringUtils;
import com.elravo.king.framework.util.JsonUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * 用户信息(包括开户人的基本信息和银行卡信息等)
 * 
 */
public class UserInfoModel
{

    /**
     * The public fields start as empty strings, or "0" for flags, so getJsonString writes them as
     * keys with empty values instead of dropping them; org.json's put removes a key when it is
     * given null.
     */
    public String uid = "";

    public String userInfoIsComplete = "";

    /**
     * Read through getNeedCert, which turns null or empty into "0"; this field is not written by
     * getJsonString.
     */
    private String needCert;

    private String idType;

    /**
     * This instance's company id. getCompanyIdFormatInt does not use it and parses the session
     * user's id instead.
     */
    private String companyId;

    /**
     * Stored and returned as given; nothing here parses it or writes it to JSON.
     */
    private String gapValue;

    // 真实姓名
    public String realName = "";

    // 是否绑定过银行卡
    public String isBindBankCard = "0";

    // 身份证号
    public String idCard = "";

    // 客户密码
    public String password = "";

    // 证件有效期
    public String idCardValidity = "";

    // 是否永久有效
    public String foreverValid = "0";

    // 手机号码
    public String mobilePhone = "";

    // 银行代码
    public String bankId = "";

    // 银行名称(开户行)
    public String bankName = "";

    // 银行账号
    public String bankCardNo = "";

    // 银行电话
    public String bankTel = "";

    // 是否申请FA
    public String applyFa = "0";

    /**
     * The fa fields describe the advisor. faId, faCompany, faPosition, faName, faPhone and
     * faAvatar are written by getJsonString; faCompanyAbbreviation and faType are not.
     */
    public String faId = "";

    public String faCompany = "";

    /**
     * FA 公司名称简称
     */
    public String faCompanyAbbreviation = "";

    /**
     * Separate from faPosition: getJsonString writes only faPosition, so position never appears in
     * the JSON.
     */
    private String position;

    public String faPosition = "";

    public String faName = "";

    public String faPhone = "";

    public String faAvatar = "";

    public String riskLevel = "";

    public String riskText = "";

    public String riskExpire = "";

    /**
     * Public and defaulted to "". The private accreditedInvestorStatus field has no default and is
     * written to JSON under its own key.
     */
    public String accreditedInvestor = "";

    public String customerId = "";

    /**
     * 各个公司的风险等级、绑卡及专业投资者信息(JSON)
     */
    private String companyRiskBindCardAccreditedInvestorInfoList;

    /**
     * Derived from companyRiskBindCardAccreditedInvestorInfoList. It stays null until that setter
     * gets a JSON list with at least one entry, and a later empty value never clears it.
     */
    private Map<String, UserInfoListModel> userInfoListModelMap;

    /**
     * 账户状态字段集合(JSON)
     */
    private String accountStatusList;

    /**
     * Parsed cache of accountStatusList, assigned only by setAccountStatusList when it is given a
     * non-empty string.
     */
    private AccountStatusModel mAccountStatusModel;

    /**
     * 客户地址
     */
    public String address = "";

    /**
     * 客户邮箱
     */
    public String email = "";

    /**
     * 客户出生日期
     */
    public String birthDay = "";

    /**
     * 客服电话
     */
    public String customServiceTel = "";

    /**
     * 银行限额提示语
     */
    private String bankQuotaTip;

    /**
     * 用户邀请码
     */
    public String inviteCode = "";

    /**
     * FA类型
     */
    public String faType = "";

    /**
     * 客户类型
     */
    public String noahCustomerType = "";

    /**
     * 账户类型
     */
    public String noahAccountType = "";

    /**
     * 客户信用等级
     */
    public String noahCustomerCredit = "";

    /**
     * 会员卡类型
     */
    public String memberCardType = "";

    /**
     * Kept apart from the accredited-investor status fields and not written to JSON.
     */
    private String isEnableAccreditedInvestor;

    public String getAccountAddress() {
        return accountAddress;
    }

    public void setAccountAddress(String accountAddress) {
        this.accountAddress = accountAddress;
    }

    /**
     * Declared after its accessors; not part of the JSON from getJsonString.
     */
    private String accountAddress;

    public String getFaType() {
        return faType;
    }

    public void setFaType(String faType) {
        this.faType = faType;
    }

    /**
     * Builds a new JSONObject from a fixed list of keys, each named like its field, and returns
     * its text. password, idType, companyId, gapValue, position, the customer classification
     * fields, inviteCode and the logo fields are left out. Private fields with no default, such as
     * bankQuotaTip and the four accredited-investor fields, are missing from the output while
     * null, because org.json's put removes the key for a null value. On any exception it prints
     * the stack trace and returns null, so callers must handle a null result.
     */
    public String getJsonString()
    {
        JSONObject jObject = null;
        String jsonString = null;

        try
        {
            jObject = new JSONObject();
            jObject.put("uid", this.uid);
            // 真实姓名
            jObject.put("realName",this.realName);
            // isBindBankCard, foreverValid and applyFa default to "0", so those flags come out as
            // "0" unless they were set.
            jObject.put("isBindBankCard",this.isBindBankCard);
            // 身份证号
            jObject.put("idCard",
                    this.idCard);
            // 证件有效期
            jObject.put("idCardValidity",
                    this.idCardValidity);
            // 是否永久有效
            jObject.put("foreverValid",
                    this.foreverValid);
            // 手机号码
            jObject.put("mobilePhone",
                    this.mobilePhone);
            // 银行代码（银行ID）
            jObject.put("bankId",this.bankId);
            // 开户行
            jObject.put("bankName",
                    this.bankName);
            // 银行卡号
            jObject.put("bankCardNo",
                    this.bankCardNo);
            jObject.put("bankTel",
                    this.bankTel);
            // 是否申请FA
            jObject.put("applyFa",
                    this.applyFa);
            // FAID
            jObject.put("faId", this.faId);
            // FA公司
            jObject.put("faCompany",
                    this.faCompany);
            // FA职务
            jObject.put("faPosition",
                    faPosition);
            // FA名称
            jObject.put("faName", this.faName);
            // FA电话
            jObject.put("faPhone", this.faPhone);
            // FA头像
            jObject.put("faAvatar",
                    this.faAvatar);
            jObject.put("riskLevel",
                    this.riskLevel);
            jObject.put("riskText",
                    this.riskText);
            jObject.put("riskExpire",
                    this.riskExpire);
            jObject.put("accreditedInvestor",
                    this.accreditedInvestor);
            jObject.put("customerId",
                    this.customerId);
            jObject.put("address",
                    this.address);
            jObject.put("email", this.email);
            jObject.put("birthDay",
                    this.birthDay);
            jObject.put("customServiceTel",
                    this.customServiceTel);
            jObject.put("userInfoIsComplete",
                    this.userInfoIsComplete);
            jObject.put("bankQuotaTip",
                    this.bankQuotaTip);
            jObject.put("accreditedInvestorStatus",
                    this.accreditedInvestorStatus);
            jObject.put("accreditedInvestorExpireStartTime",
                    this.accreditedInvestorExpireStartTime);
            jObject.put("accreditedInvestorExpireEndTime",
                    this.accreditedInvestorExpireEndTime);
            // Reads the field directly rather than through getAccreditedInvestorApplyStatus, so an
            // empty status stays empty, or absent if null, instead of becoming "--".
            jObject.put("accreditedInvestorApplyStatus",
                    this.accreditedInvestorApplyStatus);

            jsonString = jObject.toString();

        }
        catch (Exception ex)
        {
            ex.printStackTrace();
            jsonString = null;
        }

        return jsonString;
    }

    /*
     * 专业投资者到期开始时间
     */
    private String accreditedInvestorExpireStartTime;

    /**
     * 专业投资者到期结束时间
     */
    private String accreditedInvestorExpireEndTime;

    /**
     * 专业投资者状态
     */
    private String accreditedInvestorStatus;

    /**
     * 专业投资者申请状态
     */
    private String accreditedInvestorApplyStatus;

    /**
     * age, areaInfo, the three logo sizes and isTestRisk are plain stored values; getJsonString
     * does not write them.
     */
    private String age;

    private String areaInfo;

    private String logoBig;

    private String logoMedium;
    
    private String logoSmall;

    private String isTestRisk;

    public String getIsTestRisk() {
        return isTestRisk;
    }

    public void setIsTestRisk(String isTestRisk) {
        this.isTestRisk = isTestRisk;
    }

    public String getAge()
    {
        return age;
    }

    public void setAge(String age)
    {
        this.age = age;
    }

    public String getAreaInfo()
    {
        return areaInfo;
    }

    public void setAreaInfo(String areaInfo)
    {
        this.areaInfo = areaInfo;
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

    public String getAccreditedInvestorStatus()
    {
        return accreditedInvestorStatus;
    }

    public void setAccreditedInvestorStatus(String accreditedInvestorStatus)
    {
        this.accreditedInvestorStatus = accreditedInvestorStatus;
    }

    public String getCustomerId()
    {
        return customerId;
    }

    public void setCustomerId(String customerId)
    {
        this.customerId = customerId;
    }

    public String getAccreditedInvestor()
    {
        return accreditedInvestor;
    }

    public void setAccreditedInvestor(String accreditedInvestor)
    {
        this.accreditedInvestor = accreditedInvestor;
    }

    public String getRiskExpire()
    {
        return riskExpire;
    }

    public void setRiskExpire(String riskExpire)
    {
        this.riskExpire = riskExpire;
    }

    public String getCompanyId()
    {
        return companyId;
    }

    public void setCompanyId(String companyId)
    {
        this.companyId = companyId;
    }

    /**
     * 当前会话用户的公司id转为int，解析失败返回-1
     */
    public int getCompanyIdFormatInt()
    {
        // Starts from -1 so that any failure leaves that value. For example, a session company id
        // of "12" gives 12, while "" or a non-numeric id throws NumberFormatException and gives
        // -1. A null UserSession.userInfo throws NullPointerException, which the same catch also
        // turns into -1.
        int companyIdInt = -1;
        try
        {
            // Reads the session's current profile, not this object's companyId, so calling it on
            // another UserInfoModel still reports the session user's id.
            companyIdInt = Integer.parseInt(UserSession.userInfo.getCompanyId());
        }
        catch (Exception e)
        {
            companyIdInt = -1;
            e.printStackTrace();
        }

        return companyIdInt;
    }

    public String getGapValue()
    {
        return gapValue;
    }

    public void setGapValue(String gapValue)
    {
        this.gapValue = gapValue;
    }

    public String getLogoBig()
    {
        return logoBig;
    }

    public void setLogoBig(String logoBig)
    {
        this.logoBig = logoBig;
    }

    public String getLogoSmall() {
        return logoSmall;
    }

    public void setLogoSmall(String logoSmall) {
        this.logoSmall = logoSmall;
    }

    public String getLogoMedium()
    {
        return logoMedium;
    }

    public void setLogoMedium(String logoMedium)
    {
        this.logoMedium = logoMedium;
    }

    /**
     * @return 返回 idType
     */
    public String getIdType()
    {
        return idType;
    }

    /**
     * @param 对idType进行赋值
     */
    public void setIdType(String idType)
    {
        this.idType = idType;
    }

    /**
     * @return 返回 customServiceTel
     */
    public String getCustomServiceTel()
    {
        return customServiceTel;
    }

    /**
     * @param 对customServiceTel进行赋值
     */
    public void setCustomServiceTel(String customServiceTel)
    {
        this.customServiceTel = customServiceTel;
    }

    /**
     * @return 返回 uid
     */
    public String getUid()
    {
        return uid;
    }

    /**
     * Returns the per-company entry indexed by setCompanyRiskBindCardAccreditedInvestorInfoList.
     * It returns null when that map was never built, is empty, or has no entry for companyId. A
     * null companyId is a valid HashMap key and finds nothing, because null ids are never stored.
     */
    public UserInfoListModel getUserInfoListByCompanyId(String companyId)
    {
        UserInfoListModel userInfoListModel = null;
        if (userInfoListModelMap != null && userInfoListModelMap.size() != 0)
        {
            try
            {
                userInfoListModel = userInfoListModelMap.get(companyId);
            }
            catch (Exception e)
            {
                userInfoListModel = null;
                e.printStackTrace();
            }
        }
        return userInfoListModel;
    }

    /**
     * @param 对uid进行赋值
     */
    public void setUid(String uid)
    {
        this.uid = uid;
    }

    /**
     * @return 返回 realName
     */
    public String getRealName()
    {
        return realName;
    }

    /**
     * @param 对realName进行赋值
     */
    public void setRealName(String realName)
    {
        this.realName = realName;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getBirthDay() {
        return birthDay;
    }

    public void setBirthDay(String birthDay) {
        this.birthDay = birthDay;
    }

    public String getIdCard() {
        return idCard;
    }

    public void setIdCard(String idCard) {
        this.idCard = idCard;
    }

    /**
     * @return 返回 idCardValidity
     */
    public String getIdCardValidity()
    {
        return idCardValidity;
    }

    /**
     * @param 对idCardValidity进行赋值
     */
    public void setIdCardValidity(String idCardValidity)
    {
        this.idCardValidity = idCardValidity;
    }

    /**
     * @return 返回 foreverValid
     */
    public String getForeverValid()
    {
        return foreverValid;
    }

    /**
     * @param 对foreverValid进行赋值
     */
    public void setForeverValid(String foreverValid)
    {
        this.foreverValid = foreverValid;
    }

    /**
     * @return 返回 mobilePhone
     */
    public String getMobilePhone()
    {
        return mobilePhone;
    }

    /**
     * @param 对mobilePhone进行赋值
     */
    public void setMobilePhone(String mobilePhone)
    {
        this.mobilePhone = mobilePhone;
    }

    /**
     * @return 返回 bankId
     */
    public String getBankId()
    {
        return bankId;
    }

    /**
     * @param 对bankId进行赋值
     * @param bankId
     */
    public void setBankId(String bankId)
    {
        this.bankId = bankId;
    }

    /**
     * @return 返回 bankName
     */
    public String getBankName()
    {
        return bankName;
    }

    /**
     * @param 对bankName进行赋值
     */
    public void setBankName(String bankName)
    {
        this.bankName = bankName;
    }

    /**
     * @return 返回 bankCardNo
     */
    public String getBankCardNo()
    {
        return bankCardNo;
    }

    /**
     * @param 对bankCardNo进行赋值
     */
    public void setBankCardNo(String bankCardNo)
    {
        this.bankCardNo = bankCardNo;
    }

    /**
     * @return 返回 bankTel
     */
    public String getBankTel()
    {
        return bankTel;
    }

    /**
     * @param 对bankTel进行赋值
     */
    public void setBankTel(String bankTel)
    {
        this.bankTel = bankTel;
    }

    /**
     * @return 返回 applyFa
     */
    public String getApplyFa()
    {
        return applyFa;
    }

    /**
     * @param 对applyFa进行赋值
     */
    public void setApplyFa(String applyFa)
    {
        this.applyFa = applyFa;
    }

    /**
     * @return 返回 faId
     */
    public String getFaId()
    {
        return faId;
    }

    /**
     * @param 对faId进行赋值
     */
    public void setFaId(String faId)
    {
        this.faId = faId;
    }

    /**
     * @return 返回 faCompany
     */
    public String getFaCompany()
    {
        return faCompany;
    }

    /**
     * @param 对faCompany进行赋值
     */
    public void setFaCompany(String faCompany)
    {
        this.faCompany = faCompany;
    }

    public String getFaCompanyAbbreviation()
    {
        return faCompanyAbbreviation;
    }

    public void setFaCompanyAbbreviation(String faCompanyAbbreviation)
    {
        this.faCompanyAbbreviation = faCompanyAbbreviation;
    }

    public String getPosition()
    {
        return position;
    }

    public void setPosition(String position)
    {
        this.position = position;
    }

    /**
     * @return 返回 faPosition
     */
    public String getFaPosition()
    {
        return faPosition;
    }

    /**
     * @param 对faPosition进行赋值
     */
    public void setFaPosition(String faPosition)
    {
        this.faPosition = faPosition;
    }

    /**
     * @return 返回 faName
     */
    public String getFaName()
    {
        return faName;
    }

    /**
     * @param 对faName进行赋值
     */
    public void setFaName(String faName)
    {
        this.faName = faName;
    }

    /**
     * @return 返回 faPhone
     */
    public String getFaPhone()
    {
        return faPhone;
    }

    /**
     * @param 对faPhone进行赋值
     */
    public void setFaPhone(String faPhone)
    {
        this.faPhone = faPhone;
    }

    /**
     * @return 返回 faAvatar
     */
    public String getFaAvatar()
    {
        return faAvatar;
    }

    /**
     * @param 对faAvatar进行赋值
     */
    public void setFaAvatar(String faAvatar)
    {
        this.faAvatar = faAvatar;
    }

    /**
     * @return 返回 riskLevel
     */
    public String getRiskLevel()
    {
        return riskLevel;
    }

    /**
     * @param 对riskLevel进行赋值
     */
    public void setRiskLevel(String riskLevel)
    {
        this.riskLevel = riskLevel;
    }

    /**
     * @return 返回 riskText
     */
    public String getRiskText()
    {
        return riskText;
    }

    /**
     * @param 对riskText进行赋值
     */
    public void setRiskText(String riskText)
    {
        this.riskText = riskText;
    }

    /**
     * @return 返回 isBindBankCard
     */
    public String getIsBindBankCard()
    {
        return isBindBankCard;
    }

    /**
     * @param 对isBindBankCard进行赋值
     */
    public void setIsBindBankCard(String isBindBankCard)
    {
        this.isBindBankCard = isBindBankCard;
    }

    /**
     * @return 返回 accountStatusList
     */
    public String getAccountStatusList()
    {
        return accountStatusList;
    }

    /**
     * @return 返回 accountStatusList Model类
     */
    public AccountStatusModel getAccountStatusModel()
    {
        // Does no parsing of its own: it returns whatever setAccountStatusList last parsed, or
        // null if that setter never received a non-empty string.
        if (mAccountStatusModel != null)
        {
            return mAccountStatusModel;
        }

        return null;
    }

    /**
     * @param 对accountStatusList进行赋值
     */
    public void setAccountStatusList(String accountStatusList)
    {
        // The raw string is stored first regardless of content. The model is reparsed only for
        // non-empty input, so an empty or null value leaves any earlier mAccountStatusModel in
        // place.
        this.accountStatusList = accountStatusList;
        if (StringUtils.isEmpty(accountStatusList) == false)
        {
            mAccountStatusModel = JsonUtils.fromJson(accountStatusList, AccountStatusModel.class);
        }
    }

    /**
     * @return 返回 bankQuotaTip
     */
    public String getBankQuotaTip()
    {
        return bankQuotaTip;
    }

    /**
     * @param 对bankQuotaTip进行赋值
     */
    public void setBankQuotaTip(String bankQuotaTip)
    {
        this.bankQuotaTip = bankQuotaTip;
    }

    /**
     * @return 返回 userInfoIsComplete
     */
    public String getUserInfoIsComplete()
    {
        return userInfoIsComplete;
    }

    /**
     * @param 对userInfoIsComplete进行赋值
     */
    public void setUserInfoIsComplete(String userInfoIsComplete)
    {
        this.userInfoIsComplete = userInfoIsComplete;
    }

    /**
     * 返回是否需要认证，为空时返回"0"
     * @return
     */
    public String getNeedCert() {
        return TextUtils.isEmpty(needCert)?"0":needCert;
    }

    /**
     * 设置是否需要认证
     */
    public void setNeedCert(String needCert) {
        this.needCert = needCert;
    }

    /**
     * @return 返回 inviteCode
     */
    public String getInviteCode()
    {
        return inviteCode;
    }

    /**
     * @param 对inviteCode进行赋值
     * @see
     */
    public void setInviteCode(String inviteCode)
    {
        this.inviteCode = inviteCode;
    }

    /**
     * 获取各个公司的风险等级、绑卡及专业投资者信息
     * @return
     */
    public String getCompanyRiskBindCardAccreditedInvestorInfoList()
    {
        return companyRiskBindCardAccreditedInvestorInfoList;
    }

    /**
     * 设置各个公司的风险等级、绑卡及专业投资者信息，并按公司id存入map
     */
    public void setCompanyRiskBindCardAccreditedInvestorInfoList(String str)
    {
        // The raw JSON is kept even when parsing fails, so the getter returns exactly what was
        // last set.
        this.companyRiskBindCardAccreditedInvestorInfoList = str;
        if (!TextUtils.isEmpty(str))
        {
            try
            {
                List<UserInfoListModel> uList = JsonUtils.fromJsonList(str, UserInfoListModel.class);
                if (uList != null && uList.size() > 0)
                {
                    // A fresh map, sized to the list, replaces the old one only when the parsed
                    // list is non-empty. Null or empty input, an empty list, or an exception
                    // thrown by JsonUtils.fromJsonList keeps the previous map, or null if none was
                    // built. For example, entries with company ids "3", "" and "3" yield one map
                    // entry, key "3", holding the last of them.
                    userInfoListModelMap = new HashMap<>(uList.size());
                    for (UserInfoListModel userInfoListModel : uList)
                    {
                        // Entries without a company id are skipped because they could never be
                        // looked up. Duplicates overwrite, so the last entry for an id wins.
                        if (!TextUtils.isEmpty(userInfoListModel.getCompanyId())){
                            userInfoListModelMap.put(userInfoListModel.getCompanyId(), userInfoListModel);
                        }
                    }
                }
            }catch (Exception e){
                e.printStackTrace();
            }
        }
    }

    /**
     * These classification setters and the memberCardType setter only store values; none of these
     * fields appears in getJsonString.
     */
    public void setNoahCustomerType(String noahCustomerType) {
        this.noahCustomerType = noahCustomerType;
    }

    public void setNoahAccountType(String noahAccountType) {
        this.noahAccountType = noahAccountType;
    }

    public void setNoahCustomerCredit(String noahCustomerCredit) {
        this.noahCustomerCredit = noahCustomerCredit;
    }

    public String getNoahCustomerType() {
        return noahCustomerType;
    }

    public String getNoahAccountType() {
        return noahAccountType;
    }

    public String getNoahCustomerCredit() {
        return noahCustomerCredit;
    }

    public void setMemberCardType(String memberCardType) {
        this.memberCardType = memberCardType;
    }

    public String getMemberCardType() {
        return memberCardType;
    }

    public void setIsEnableAccreditedInvestor(String isEnableAccreditedInvestor) {
        this.isEnableAccreditedInvestor = isEnableAccreditedInvestor;
    }

    public String getIsEnableAccreditedInvestor() {
        return isEnableAccreditedInvestor;
    }

    /**
     * 获取专业投资者状态文字
     * @return
     */
    public String getAccreditedInvestorApplyStatusName(){
        // Maps the apply status code to one of three fixed labels. "11" and "12" each have their
        // own label. Anything else, including the "--" that the getter returns for an empty
        // status, gets the default label.
        String rString = "\u672a\u8ba4\u5b9a";
        if("11".equals(getAccreditedInvestorApplyStatus())){
            rString = "\u5ba1\u6838\u4e2d";
        }else if("12".equals(getAccreditedInvestorApplyStatus())){
            rString ="\u8bf7\u91cd\u8bd5";
        }
        return rString;
    }




    /**
     *  获取专业投资者申请状态，为空时返回"--"
     * @return
     */
    public String getAccreditedInvestorApplyStatus()
    {
        // With the "--" fallback this getter never returns null or empty, so string comparisons on
        // its result need no null check.
        if(    TextUtils.isEmpty(accreditedInvestorApplyStatus))
            return "--";

        return accreditedInvestorApplyStatus;

    }

    /**
     * Stores the value as given, including null or empty, which the getter then reports as "--".
     */
    public void setAccreditedInvestorApplyStatus(String accreditedInvestorApplyStatus)
    {
        this.accreditedInvestorApplyStatus = accreditedInvestorApplyStatus;
    }
}
