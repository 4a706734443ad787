/*
 * Serializable record of one day's fund net values, with all amounts and rates kept as strings and
 * no parsing or arithmetic done here.
 */
package com.elravo.ifa.app.standard.model;

import java.io.Serializable;

/**
 * 基金每日净值models
 */
public class FundAssetValueModel implements Serializable {

	/**
	 * Starts as "1" and has no setter in this class, so getStyle returns that default for objects
	 * built here.
	 */
	private String style = "1";// 每日净值显示类型
	private String fundCode; // 基金代码
	/**
	 * Reached through getTDate and setTDate; this and the fields below start as null until their
	 * setters run.
	 */
	private String tDate; // 交易日期
	private String netAssetValue; // 净值
	private String totalNetValue; // 累计净值
	private String dayNetGrowthRate; // 日净值增长率
	private String yearNetGrowthRate;// 年净值增长率
	/**
	 * Stored independently of totalNetValue; no method derives one from the other.
	 */
	private String afterPowerNetValue; // 累计

	public String getAfterPowerNetValue() {
		return afterPowerNetValue;
	}

	public String getDayNetGrowthRate() {
		return dayNetGrowthRate;
	}

	public String getFundCode() {
		return fundCode;
	}

	public String getNetAssetValue() {
		return netAssetValue;
	}

	public String getStyle() {
		return style;
	}

	public String getTDate() {
		return tDate;
	}

	public String getTotalNetValue() {
		return totalNetValue;
	}

	public String getYearNetGrowthRate() {
		return yearNetGrowthRate;
	}

	public void setAfterPowerNetValue(String afterPowerNetValue) {
		this.afterPowerNetValue = afterPowerNetValue;
	}

	public void setDayNetGrowthRate(String dayNetGrowthRate) {
		this.dayNetGrowthRate = dayNetGrowthRate;
	}

	public void setFundCode(String fundCode) {
		this.fundCode = fundCode;
	}

	public void setNetAssetValue(String netAssetValue) {
		this.netAssetValue = netAssetValue;
	}

	public void setTDate(String tDate) {
		this.tDate = tDate;
	}

	public void setTotalNetValue(String totalNetValue) {
		this.totalNetValue = totalNetValue;
	}

	public void setYearNetGrowthRate(String yearNetGrowthRate) {
		this.yearNetGrowthRate = yearNetGrowthRate;
	}

}
