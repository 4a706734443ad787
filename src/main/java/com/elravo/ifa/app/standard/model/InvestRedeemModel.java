/*
 * Holds one redemption record as strings, with every field public and also wrapped by a getter and
 * a setter. Callers can read or write either way, and both paths see the same value. No method
 * checks or converts its input. Amounts, dates and share counts stay text, and each one is null
 * until something sets it.
 */
package com.elravo.ifa.app.standard.model;

/**
 * Because the fields are public, code can assign them directly and skip the setters entirely, so
 * no setter logic could be relied on to run.
 */
public class InvestRedeemModel {
	/**
	 * banner and detail are kept as raw text; nothing in this class splits or parses them.
	 */
	public String banner;
	public String detail;
	public String redemptionId;
	public String orderId;
	public String productName;
	public String redemptionDate;
	public String netDatumTime;
	/**
	 * Share counts and money values are strings, so a caller that compares or sums them must parse
	 * them first. An empty or null value passes through unchanged.
	 */
	public String actualShare;
	public String userAccount;
	public String redemptionMoneyDate;
	public String value;
	public String unit;
	public String redemptionControl;
	public String redemptionFee;				//赎回费
	public String redemptionFeeArray;			//赎回费举例
	public String lowestAccount;				//剩余持有份额
	public String closurePeriod;				//封闭期
	public String closurePeriodUnit;			//封闭单位
	public String minTreDeem;					//最低赎回份额
	public String lowestRedemption;			//最低份额设定内容

	/**
	 * Each getter returns its public field directly, so a value assigned to the field or passed to
	 * the setter reads back the same.
	 */
	public String getActualShare() {
		return actualShare;
	}
	public String getBanner() {
		return banner;
	}
	public String getClosurePeriod() {
		return closurePeriod;
	}
	public String getClosurePeriodUnit() {
		return closurePeriodUnit;
	}
	public String getDetail() {
		return detail;
	}
	public String getLowestAccount() {
		return lowestAccount;
	}
	public String getLowestRedemption() {
		return lowestRedemption;
	}
	public String getMinTreDeem() {
		return minTreDeem;
	}
	public String getNetDatumTime() {
		return netDatumTime;
	}
	public String getOrderId() {
		return orderId;
	}
	public String getProductName() {
		return productName;
	}
	public String getRedemptionControl() {
		return redemptionControl;
	}
	public String getRedemptionDate() {
		return redemptionDate;
	}
	public String getRedemptionFee() {
		return redemptionFee;
	}
	public String getRedemptionFeeArray() {
		return redemptionFeeArray;
	}
	public String getRedemptionId() {
		return redemptionId;
	}
	public String getRedemptionMoneyDate() {
		return redemptionMoneyDate;
	}
	public String getUnit() {
		return unit;
	}
	public String getUserAccount() {
		return userAccount;
	}

	public String getValue() {
		return value;
	}
	/**
	 * Each setter stores the argument exactly as given, including null or blank text, with no
	 * trimming or validation.
	 */
	public void setActualShare(String actualShare) {
		this.actualShare = actualShare;
	}
	public void setBanner(String banner) {
		this.banner = banner;
	}
	public void setClosurePeriod(String closurePeriod) {
		this.closurePeriod = closurePeriod;
	}
	public void setClosurePeriodUnit(String closurePeriodUnit) {
		this.closurePeriodUnit = closurePeriodUnit;
	}
	public void setDetail(String detail) {
		this.detail = detail;
	}
	public void setLowestAccount(String lowestAccount) {
		this.lowestAccount = lowestAccount;
	}
	public void setLowestRedemption(String lowestRedemption) {
		this.lowestRedemption = lowestRedemption;
	}
	public void setMinTreDeem(String minTreDeem) {
		this.minTreDeem = minTreDeem;
	}
	public void setNetDatumTime(String netDatumTime) {
		this.netDatumTime = netDatumTime;
	}
	public void setOrderId(String orderId) {
		this.orderId = orderId;
	}
	public void setProductName(String productName) {
		this.productName = productName;
	}
	public void setRedemptionControl(String redemptionControl) {
		this.redemptionControl = redemptionControl;
	}
	public void setRedemptionDate(String redemptionDate) {
		this.redemptionDate = redemptionDate;
	}
	public void setRedemptionFee(String redemptionFee) {
		this.redemptionFee = redemptionFee;
	}
	public void setRedemptionFeeArray(String redemptionFeeArray) {
		this.redemptionFeeArray = redemptionFeeArray;
	}
	public void setRedemptionId(String redemptionId) {
		this.redemptionId = redemptionId;
	}
	public void setRedemptionMoneyDate(String redemptionMoneyDate) {
		this.redemptionMoneyDate = redemptionMoneyDate;
	}
	public void setUnit(String unit) {
		this.unit = unit;
	}
	public void setUserAccount(String userAccount) {
		this.userAccount = userAccount;
	}

	public void setValue(String value) {
		this.value = value;
	}
}
