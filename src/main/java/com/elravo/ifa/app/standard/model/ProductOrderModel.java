/*
 * Holds what is needed to place an order for a product in one object: purchase limits and times,
 * fee and risk information, contract and agreement flags, and insured-person details, all as
 * private strings with getters and setters. Fields are declared in two blocks, one at the top and
 * one after the setters, while the accessors follow alphabetical order, so the accessor list does
 * not show where a field is declared. Nothing here parses, validates or relates values. Every
 * field starts null, and setters store null or empty strings as given. Unlike
 * ProductOrderConfirmModel, it does not implement Serializable.
 */
package com.elravo.ifa.app.standard.model;

public class ProductOrderModel {

	/**
	 * charge_flag, has_join_fee and first_payment share names with fields of
	 * ProductOrderConfirmModel, but no method here copies values between the two types.
	 */
	private String charge_flag;
	private String has_join_fee ;
	private String join_fee_x ;
	private String first_payment ;

	private String product_category;
	private String product_id ;
	private String product_name ;
	/**
	 * amount and remain_amount are separate strings; remain_amount is not derived from amount or
	 * from any limit.
	 */
	private String amount;//累计金额
	private String remain_amount;//剩余额度
	private String product_code ;
	/**
	 * min_single, min_single_add, max_single and join_precision are kept as text with no checks.
	 * Nothing here makes sure they are numeric or that min_single does not exceed max_single.
	 */
	private String min_single;
	private String min_single_add ;
	private String max_single ;
	private String join_precision ;
	/**
	 * start_time, end_time and expiration_time are unparsed strings, and no ordering between them
	 * is enforced.
	 */
	private String start_time;
	private String end_time;
	private String unit;//投资单位
	private String investTips;

	private String buttonTips;
	/**
	 * A string rather than a boolean, so it returns whatever text was set, or null before any set,
	 * instead of defaulting to false.
	 */
	private String has_order ;//自定义字段;是否已有预约单
	private String finance_product_id;//自定义字段;保单代投id
	private String stock_strategy;//自定义字段;保单代投估值策略

	/**
	 * birthday and gender are plain text, and no age or other value is computed from them here.
	 */
	private String birthday;//自定义字段;被保人生日
	private String gender;//自定义字段;被保人男女

	private String insurance_relation;//自定义字段;与被保人关系(本人 配偶 父母 子女)
	private String insurance_email;//自定义字段;接收电子保单邮箱
	private String insurance_address;//自定义字段;邮寄电子保单地址
	/**
	 * agreement, contract_types, booking_type and insurance_type hold codes as strings. The
	 * setters accept any value, including codes outside the listed ones and null, and keep it
	 * unchanged.
	 */
	private String agreement;//自定义字段;同意通用协议(1已同意;0未同意)
	private String insurance_notice;//自定义字段;注意事项通知
	private String contract_types;//自定义字段;合同类型(0不需协议;2e签宝)
	private String contract_yellow_strip;//自定义字段;协议黄条
	private String booking_type;//自定义字段;预约类型(0未生成预约单 1新预约)
	private String agreement_url;//主动触发协议地址

	/**
	 * All the insured-person attributes share this one String, and this class does no splitting or
	 * formatting of it.
	 */
	private String insure_info;//自定义字段;被保人信息(name身份证relation年龄sex电子保单邮箱email)
	/**
	 * insurance_cities and insurance_city_default are stored separately, and nothing checks that
	 * the default is one of the cities.
	 */
	private String insurance_cities;//自定义字段;可投保城市
	private String insurance_city_default;//自定义字段;默认投保城市

	private String insurance_type;//险种: (111主险132十年期主险)

	public String getAgreement() {
		return agreement;
	}

	public String getAgreement_url() {
		return agreement_url;
	}

	public String getAmount() {
		return amount;
	}

	public String getBirthday() {
		return birthday;
	}

	public String getBooking_type() {
		return booking_type;
	}

	public String getButtonTips() {
		return buttonTips;
	}

	public String getCharge_flag() {
		return charge_flag;
	}

	/**
	 * Reads collectType, which is declared in the second field block near the end of the class.
	 */
	public String getCollectType() {
		return collectType;
	}

	public String getContract_types() {
		return contract_types;
	}

	public String getContract_yellow_strip() {
		return contract_yellow_strip;
	}

	public String getDistributionCompanyInfo() {
		return distributionCompanyInfo;
	}

	public String getEnd_time() {
		return end_time;
	}

	public String getExpiration_time() {
		return expiration_time;
	}

	public String getFinance_product_id() {
		return finance_product_id;
	}

	public String getFirst_payment() {
		return first_payment;
	}

	public String getGender() {
		return gender;
	}

	public String getHas_join_fee() {
		return has_join_fee;
	}

	public String getHas_order() {
		return has_order;
	}

	public String getInsurance_address() {
		return insurance_address;
	}

	public String getInsurance_cities() {
		return insurance_cities;
	}

	public String getInsurance_city_default() {
		return insurance_city_default;
	}

	public String getInsurance_email() {
		return insurance_email;
	}

	public String getInsurance_notice() {
		return insurance_notice;
	}

	public String getInsurance_relation() {
		return insurance_relation;
	}

	public String getInsurance_type() {
		return insurance_type;
	}

	public String getInsure_info() {
		return insure_info;
	}

	public String getInvestTips() {
		return investTips;
	}

	public String getIsFirstInvest() {
		return isFirstInvest;
	}

	public String getIsShowAddress() {
		return isShowAddress;
	}

	public String getJoin_fee_x() {
		return join_fee_x;
	}

	public String getJoin_precision() {
		return join_precision;
	}

	public String getMax_single() {
		return max_single;
	}

	public String getMin_single() {
		return min_single;
	}

	public String getMin_single_add() {
		return min_single_add;
	}

	/**
	 * orderConfirmDetail is a single String, and nothing ties it to a ProductOrderConfirmModel
	 * instance.
	 */
	public String getOrderConfirmDetail() {
		return orderConfirmDetail;
	}

	public String getProduct_category() {
		return product_category;
	}

	public String getProduct_code() {
		return product_code;
	}

	public String getProduct_id() {
		return product_id;
	}

	public String getProduct_name() {
		return product_name;
	}

	public String getRateTips() {
		return rateTips;
	}

	public String getRate_list() {
		return rate_list;
	}

	public String getRemain_amount() {
		return remain_amount;
	}

	/**
	 * risk_desc and risk_level are stored independently, so changing one does not update the
	 * other.
	 */
	public String getRisk_desc() {
		return risk_desc;
	}

	public String getRisk_level() {
		return risk_level;
	}

	public String getSecondaryCategory() {
		return secondaryCategory;
	}

	public String getStart_time() {
		return start_time;
	}

	public String getStock_strategy() {
		return stock_strategy;
	}

	public String getSubscription_target() {
		return subscription_target;
	}

	public String getTime_array() {
		return time_array;
	}

	public String getUnit() {
		return unit;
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

	public void setBooking_type(String booking_type) {
		this.booking_type = booking_type;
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

	public void setContract_types(String contract_types) {
		this.contract_types = contract_types;
	}

	public void setContract_yellow_strip(String contract_yellow_strip) {
		this.contract_yellow_strip = contract_yellow_strip;
	}

	public void setDistributionCompanyInfo(String distributionCompanyInfo) {
		this.distributionCompanyInfo = distributionCompanyInfo;
	}

	public void setEnd_time(String end_time) {
		this.end_time = end_time;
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

	public void setInsurance_address(String insurance_address) {
		this.insurance_address = insurance_address;
	}

	public void setInsurance_cities(String insurance_cities) {
		this.insurance_cities = insurance_cities;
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

	public void setInsurance_type(String insurance_type) {
		this.insurance_type = insurance_type;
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

	public void setProduct_name(String product_name) {
		this.product_name = product_name;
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

	/**
	 * secondaryCategory is not derived from product_category; each keeps whatever its own setter
	 * last received.
	 */
	public void setSecondaryCategory(String secondaryCategory) {
		this.secondaryCategory = secondaryCategory;
	}

	public void setStart_time(String start_time) {
		this.start_time = start_time;
	}

	public void setStock_strategy(String stock_strategy) {
		this.stock_strategy = stock_strategy;
	}

	public void setSubscription_target(String subscription_target) {
		this.subscription_target = subscription_target;
	}

	public void setTime_array(String time_array) {
		this.time_array = time_array;
	}

	public void setUnit(String unit) {
		this.unit = unit;
	}

	/**
	 * The second block of field declarations. These are private like the first block, and their
	 * accessors sit in the alphabetical list above.
	 */
	private String risk_desc;
	private String risk_level;
	private String subscription_target;
	/**
	 * rate_list and time_array are plain Strings despite their names; the model stores no list and
	 * does no parsing.
	 */
	private String rate_list;
	private String expiration_time;

	private String rateTips;
	private String secondaryCategory;
	/**
	 * isFirstInvest and isShowAddress are strings whose accessors keep the is prefix, as
	 * getIsFirstInvest and getIsShowAddress, rather than a boolean isX form.
	 */
	private String isFirstInvest;
	private String orderConfirmDetail;
	/**
	 * collectType and distributionCompanyInfo match the same-named fields and accessors of
	 * ProductOrderConfirmModel but are stored independently of any instance of it.
	 */
	private String collectType;// 1线下 2线上
	private String distributionCompanyInfo;// second_product_nature=4分销时展示
	private String isShowAddress;
	private String time_array;


}
