/*
 * Bundles the values of an order confirmation as private strings with getters and setters, and
 * implements Serializable so an instance can be written out whole. Every field is a String, so
 * serializing writes all of them and needs no other type to be serializable. Amounts and flags
 * stay text, and nothing here parses them, checks a flag's value or relates one field to another.
 */
package com.elravo.ifa.app.standard.model;

import java.io.Serializable;

/**
 * The class declares no serialVersionUID, so the runtime derives one from its structure. Adding,
 * removing or retyping a field makes instances serialized before the change unreadable.
 */
public class ProductOrderConfirmModel implements Serializable {

	private String product_id;
	private String product_category;
	private String has_join_fee;
	private String charge_flag;
	private String first_payment;
	private String product_name;
	private String unit;
	/**
	 * tradeType, choosePayTypeKey, payTypeValue, choosePaydateKey and dateValue are set
	 * independently, and no method here links them or checks them against one another.
	 */
	private String tradeType;
	private String choosePayTypeKey;
	private String payTypeValue;
	private String choosePaydateKey;
	private String reservation_flag;// 1是预约，0非预约
	/**
	 * paymentAmount, investAmount, mTotalAmount and fee_money are strings with no arithmetic here,
	 * so no total is computed from the others.
	 */
	private String paymentAmount;
	private String investAmount;
	/**
	 * The field starts with a lowercase m, but its accessors are named getMTotalAmount and
	 * setMTotalAmount.
	 */
	private String mTotalAmount;
	private String dateValue;
	private String fee_money;

	private String collectType;// 1线下 2线上
	private String distributionCompanyInfo;// second_product_nature=4分销时展示


	/**
	 * Sets nothing, so every field starts null. It keeps a public no-argument constructor
	 * available even if another constructor is added later.
	 */
	public ProductOrderConfirmModel() {
	}

	public String getCharge_flag() {
		return charge_flag;
	}

	public String getChoosePayTypeKey() {
		return choosePayTypeKey;
	}

	public String getChoosePaydateKey() {
		return choosePaydateKey;
	}

	public String getCollectType() {
		return collectType;
	}

	public String getDateValue() {
		return dateValue;
	}

	public String getDistributionCompanyInfo() {
		return distributionCompanyInfo;
	}

	public String getFee_money() {
		return fee_money;
	}

	public String getFirst_payment() {
		return first_payment;
	}

	public String getHas_join_fee() {
		return has_join_fee;
	}

	public String getInvestAmount() {
		return investAmount;
	}

	public String getMTotalAmount() {
		return mTotalAmount;
	}

	public String getPayTypeValue() {
		return payTypeValue;
	}

	public String getPaymentAmount() {
		return paymentAmount;
	}

	public String getProduct_category() {
		return product_category;
	}

	public String getProduct_id() {
		return product_id;
	}

	public String getProduct_name() {
		return product_name;
	}

	public String getReservation_flag() {
		return reservation_flag;
	}

	public String getTradeType() {
		return tradeType;
	}

	public String getUnit() {
		return unit;
	}

	public void setCharge_flag(String charge_flag) {
		this.charge_flag = charge_flag;
	}

	public void setChoosePayTypeKey(String choosePayTypeKey) {
		this.choosePayTypeKey = choosePayTypeKey;
	}

	public void setChoosePaydateKey(String choosePaydateKey) {
		this.choosePaydateKey = choosePaydateKey;
	}

	public void setCollectType(String collectType) {
		this.collectType = collectType;
	}

	public void setDateValue(String dateValue) {
		this.dateValue = dateValue;
	}

	public void setDistributionCompanyInfo(String distributionCompanyInfo) {
		this.distributionCompanyInfo = distributionCompanyInfo;
	}

	public void setFee_money(String fee_money) {
		this.fee_money = fee_money;
	}

	public void setFirst_payment(String first_payment) {
		this.first_payment = first_payment;
	}

	public void setHas_join_fee(String has_join_fee) {
		this.has_join_fee = has_join_fee;
	}

	public void setInvestAmount(String investAmount) {
		this.investAmount = investAmount;
	}

	public void setMTotalAmount(String mTotalAmount) {
		this.mTotalAmount = mTotalAmount;
	}

	public void setPayTypeValue(String payTypeValue) {
		this.payTypeValue = payTypeValue;
	}

	public void setPaymentAmount(String paymentAmount) {
		this.paymentAmount = paymentAmount;
	}

	public void setProduct_category(String product_category) {
		this.product_category = product_category;
	}

	public void setProduct_id(String product_id) {
		this.product_id = product_id;
	}

	public void setProduct_name(String product_name) {
		this.product_name = product_name;
	}

	public void setReservation_flag(String reservation_flag) {
		this.reservation_flag = reservation_flag;
	}

	public void setTradeType(String tradeType) {
		this.tradeType = tradeType;
	}

	public void setUnit(String unit) {
		this.unit = unit;
	}
}
