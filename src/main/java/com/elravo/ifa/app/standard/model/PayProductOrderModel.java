/*
 * Holds the text of a product order as plain strings, filled through setters or public fields and
 * read back through getters. Every value stays a String, including amounts, limits, dates and
 * flags, and nothing here parses or checks it, so callers must convert and validate. Three getters
 * return a default instead of null or an empty string: the insurance address and email become an
 * empty string, and the product name becomes "--". The class is Serializable with a fixed version
 * id, so instances can be passed or stored through Java serialization.
 */
package com.elravo.ifa.app.standard.model;

import android.text.TextUtils;

import java.io.Serializable;

/**
 * Twelve fields are public as well as having accessors, so code can write them without a setter.
 * The getters for those public fields return the field unchanged, except getProduct_name.
 */
public class PayProductOrderModel implements Serializable {

    /**
     * Fixed at 1, so adding or removing fields does not by itself stop older serialized instances
     * from being read. A field missing from the stream comes back as null, and an unknown field in
     * the stream is ignored.
     */
    private static final long serialVersionUID = 1L;

    public String agreement;

    private String agreement_url;
    private String amount;

    private String birthday;

    private String buttonTips;

    public String charge_flag;

    private String collectType;

    private String contract_yellow_strip;

    private String distributionCompanyInfo;

    /**
     * Stored as text, and no date format is enforced here.
     */
    private String expiration_time;

    private String finance_product_id;

    private String first_payment;

    private String gender;

    private String has_join_fee;

    public String has_order;


    /**
     * May hold null or an empty string. getInsurance_address returns "" for both, while the raw
     * field keeps whatever the setter stored.
     */
    private String insurance_address;



    private String insurance_city_default;

    private String insurance_email;

    private String insurance_notice;

    private String insurance_relation;

    private String insure_info;

    private String investTips;

    private String isFirstInvest;

    private String isShowAddress;

    private String join_fee_x;

    private String join_precision;

    /**
     * The single-order limits max_single, min_single and min_single_add are kept as unparsed text.
     * Comparing an entered amount against them needs a numeric conversion by the caller, and that
     * conversion must handle null or non-numeric values, since the setters accept anything.
     */
    public String max_single;

    public String min_single;

    public String min_single_add;


    private String orderConfirmDetail;

    private String product_category;

    private String product_code;

    public String product_id;

    /**
     * This field is public, so reading product_name directly can give null or an empty string,
     * where getProduct_name would give "--". Use the getter wherever a display value is needed.
     */
    public String product_name;

    private String profession;

    private String rateTips;

    /**
     * A list is held here as one string, so any splitting or parsing into entries happens outside
     * this class.
     */
    public String rate_list;

    public String remain_amount;

    private String risk_desc;

    public String risk_level;

    private String secondaryCategory;

    private String showHeight;

    public String stock_strategy;

    private String subscription_target;

    private String taiKangInvestInsurance;

    private String unit;

    /**
     * Returns the literal 1L rather than reading serialVersionUID, so the two stay equal only
     * while the constant is 1.
     */
    public static long getSerialVersionUID() {
        return 1L;
    }

    public String getAgreement() {
        return this.agreement;
    }

    public String getAgreement_url() {
        return this.agreement_url;
    }

    public String getAmount() {
        return this.amount;
    }

    public String getBirthday() {
        return this.birthday;
    }

    public String getButtonTips() {
        return this.buttonTips;
    }

    public String getCharge_flag() {
        return this.charge_flag;
    }

    public String getCollectType() {
        return this.collectType;
    }

    public String getContract_yellow_strip() {
        return this.contract_yellow_strip;
    }

    public String getDistributionCompanyInfo() {
        return this.distributionCompanyInfo;
    }

    public String getExpiration_time() {
        return this.expiration_time;
    }

    public String getFinance_product_id() {
        return this.finance_product_id;
    }

    public String getFirst_payment() {
        return this.first_payment;
    }

    public String getGender() {
        return this.gender;
    }

    public String getHas_join_fee() {
        return this.has_join_fee;
    }

    public String getHas_order() {
        return this.has_order;
    }

    /**
     * TextUtils.isEmpty treats null and a zero-length string alike, so both give "". A string of
     * spaces is not empty and is returned as it is, so " " stays " ".
     */
    public String getInsurance_address() {
        return !TextUtils.isEmpty(this.insurance_address) ? this.insurance_address
                : "";
    }

    public String getInsurance_city_default() {
        return this.insurance_city_default;
    }

    /**
     * Follows the same rule as the address: null or "" gives "", and any other value, whitespace
     * included, is returned unchanged.
     */
    public String getInsurance_email() {
        return !TextUtils.isEmpty(this.insurance_email) ? this.insurance_email : "";
    }

    public String getInsurance_notice() {
        return this.insurance_notice;
    }

    public String getInsurance_relation() {
        return this.insurance_relation;
    }

    public String getInsure_info() {
        return this.insure_info;
    }

    public String getInvestTips() {
        return this.investTips;
    }

    public String getIsFirstInvest() {
        return this.isFirstInvest;
    }

    public String getIsShowAddress() {
        return this.isShowAddress;
    }

    public String getJoin_fee_x() {
        return this.join_fee_x;
    }

    public String getJoin_precision() {
        return this.join_precision;
    }

    public String getMax_single() {
        return this.max_single;
    }

    public String getMin_single() {
        return this.min_single;
    }

    public String getMin_single_add() {
        return this.min_single_add;
    }

    public String getOrderConfirmDetail() {
        return this.orderConfirmDetail;
    }

    public String getProduct_category() {
        return this.product_category;
    }

    public String getProduct_code() {
        return this.product_code;
    }

    public String getProduct_id() {
        return this.product_id;
    }

    /**
     * Falls back to "--" for a null or zero-length name, so null gives "--" and "A" gives "A".
     * This is the only getter here with a non-empty default.
     */
    public String getProduct_name() {
        return !TextUtils.isEmpty(this.product_name) ? this.product_name
                : "--";
    }

    public String getProfession() {
        return this.profession;
    }

    public String getRateTips() {
        return this.rateTips;
    }

    public String getRate_list() {
        return this.rate_list;
    }

    public String getRemain_amount() {
        return this.remain_amount;
    }



    public String getRisk_desc() {
        return this.risk_desc;
    }

    public String getRisk_level() {
        return this.risk_level;
    }

    public String getSecondaryCategory() {
        return this.secondaryCategory;
    }

    public String getShowHeight() {
        return this.showHeight;
    }

    public String getStock_strategy() {
        return this.stock_strategy;
    }

    public String getSubscription_target() {
        return this.subscription_target;
    }

    public String getTaiKangInvestInsurance() {
        return this.taiKangInvestInsurance;
    }

    public String getUnit() {
        return this.unit;
    }

    public void setAgreement(String agreement) {
        this.agreement = agreement;
    }

    public void setAgreement_url(String agreement_url) {
        this.agreement_url = agreement_url;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public void setBirthday(String birthday) {
        this.birthday = birthday;
    }

    public void setButtonTips(String buttonTips) {
        this.buttonTips = buttonTips;
    }

    public void setCharge_flag(String charge_flag) {
        this.charge_flag = charge_flag;
    }

    public void setCollectType(String collectType) {
        this.collectType = collectType;
    }

    public void setContract_yellow_strip(String contract_yellow_strip) {
        this.contract_yellow_strip = contract_yellow_strip;
    }

    public void setDistributionCompanyInfo(String distributionCompanyInfo) {
        this.distributionCompanyInfo = distributionCompanyInfo;
    }

    public void setExpiration_time(String expiration_time) {
        this.expiration_time = expiration_time;
    }

    public void setFinance_product_id(String finance_product_id) {
        this.finance_product_id = finance_product_id;
    }

    public void setFirst_payment(String first_payment) {
        this.first_payment = first_payment;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public void setHas_join_fee(String has_join_fee) {
        this.has_join_fee = has_join_fee;
    }

    public void setHas_order(String has_order) {
        this.has_order = has_order;
    }

    /**
     * Setters store their argument unchanged, null included. The defaults are applied only on
     * read, so after setInsurance_address(null) the field is null but the getter returns "".
     */
    public void setInsurance_address(String insurance_address) {
        this.insurance_address = insurance_address;
    }

    public void setInsurance_city_default(String insurance_city_default) {
        this.insurance_city_default = insurance_city_default;
    }

    public void setInsurance_email(String insurance_email) {
        this.insurance_email = insurance_email;
    }

    public void setInsurance_notice(String insurance_notice) {
        this.insurance_notice = insurance_notice;
    }

    public void setInsurance_relation(String insurance_relation) {
        this.insurance_relation = insurance_relation;
    }

    public void setInsure_info(String insure_info) {
        this.insure_info = insure_info;
    }

    public void setInvestTips(String investTips) {
        this.investTips = investTips;
    }

    public void setIsFirstInvest(String isFirstInvest) {
        this.isFirstInvest = isFirstInvest;
    }


    public void setIsShowAddress(String isShowAddress) {
        this.isShowAddress = isShowAddress;
    }

    public void setJoin_fee_x(String join_fee_x) {
        this.join_fee_x = join_fee_x;
    }

    public void setJoin_precision(String join_precision) {
        this.join_precision = join_precision;
    }

    /**
     * There is no check that max_single is numeric or at least min_single, so the limits can be
     * stored in any order of size.
     */
    public void setMax_single(String max_single) {
        this.max_single = max_single;
    }

    public void setMin_single(String min_single) {
        this.min_single = min_single;
    }

    public void setMin_single_add(String min_single_add) {
        this.min_single_add = min_single_add;
    }

    public void setOrderConfirmDetail(String orderConfirmDetail) {
        this.orderConfirmDetail = orderConfirmDetail;
    }

    public void setProduct_category(String product_category) {
        this.product_category = product_category;
    }

    public void setProduct_code(String product_code) {
        this.product_code = product_code;
    }

    public void setProduct_id(String product_id) {
        this.product_id = product_id;
    }

    /**
     * setProduct_name("") leaves the field empty, while getProduct_name then returns "--".
     */
    public void setProduct_name(String product_name) {
        this.product_name = product_name;
    }

    public void setProfession(String profession) {
        this.profession = profession;
    }

    public void setRateTips(String rateTips) {
        this.rateTips = rateTips;
    }

    public void setRate_list(String rate_list) {
        this.rate_list = rate_list;
    }

    public void setRemain_amount(String remain_amount) {
        this.remain_amount = remain_amount;
    }


    public void setRisk_desc(String risk_desc) {
        this.risk_desc = risk_desc;
    }

    public void setRisk_level(String risk_level) {
        this.risk_level = risk_level;
    }

    public void setSecondaryCategory(String secondaryCategory) {
        this.secondaryCategory = secondaryCategory;
    }

    public void setShowHeight(String showHeight) {
        this.showHeight = showHeight;
    }

    public void setStock_strategy(String stock_strategy) {
        this.stock_strategy = stock_strategy;
    }

    public void setSubscription_target(String subscription_target) {
        this.subscription_target = subscription_target;
    }

    public void setTaiKangInvestInsurance(String taiKangInvestInsurance) {
        this.taiKangInvestInsurance = taiKangInvestInsurance;
    }

    public void setUnit(String unit) {
        this.unit = unit;
    }
}
