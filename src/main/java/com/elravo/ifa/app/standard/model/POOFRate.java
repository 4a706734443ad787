/*
 * Describes one fee-rate entry of a public fund: the discounted decimal rate, the fee formula
 * text, the discount and the tier bounds, all as plain String properties with pass-through getters
 * and setters. The bounds and flags are never compared or parsed here, so tier selection and rate
 * arithmetic belong to whatever code reads this object.
 */
package com.elravo.ifa.app.standard.model;

import java.io.Serializable;

/**
 *公募费率
 *
 */
public class POOFRate implements Serializable {
	
	/**
	 * calRate is stored separately from charge_fee and discount; setting one does not recompute
	 * the others, so they agree only if the producer set them together.
	 */
	private String calRate;//打折后费率：小数
	private String charge_fee;//费率[公式]
	private String discount;//费率折扣
	private String fund_name;
	private String zx_code;
	private String include_lower;
	private String include_upper;
	private String keep_name;
	private String level_lower;
	private String level_upper;
	private String min_rate;
	private String rate_flag;
	
	
	public String getCalRate() {
		return calRate;
	}
	/**
	 * Accessor names keep the underscores of the fields, as in getCharge_fee, so a property-name
	 * based mapping uses charge_fee as the key.
	 */
	public String getCharge_fee() {
		return charge_fee;
	}
	public String getDiscount() {
		return discount;
	}
	public String getFund_name() {
		return fund_name;
	}
	public String getInclude_lower() {
		return include_lower;
	}
	public String getInclude_upper() {
		return include_upper;
	}
	public String getKeep_name() {
		return keep_name;
	}
	public String getLevel_lower() {
		return level_lower;
	}
	public String getLevel_upper() {
		return level_upper;
	}
	public String getMin_rate() {
		return min_rate;
	}
	public String getRate_flag() {
		return rate_flag;
	}
	public String getZx_code() {
		return zx_code;
	}
	public void setCalRate(String calRate) {
		this.calRate = calRate;
	}
	public void setCharge_fee(String charge_fee) {
		this.charge_fee = charge_fee;
	}
	public void setDiscount(String discount) {
		this.discount = discount;
	}
	public void setFund_name(String fund_name) {
		this.fund_name = fund_name;
	}
	public void setInclude_lower(String include_lower) {
		this.include_lower = include_lower;
	}
	public void setInclude_upper(String include_upper) {
		this.include_upper = include_upper;
	}
	public void setKeep_name(String keep_name) {
		this.keep_name = keep_name;
	}
	public void setLevel_lower(String level_lower) {
		this.level_lower = level_lower;
	}
	public void setLevel_upper(String level_upper) {
		this.level_upper = level_upper;
	}
	public void setMin_rate(String min_rate) {
		this.min_rate = min_rate;
	}
	public void setRate_flag(String rate_flag) {
		this.rate_flag = rate_flag;
	}
	public void setZx_code(String zx_code) {
		this.zx_code = zx_code;
	}

}
