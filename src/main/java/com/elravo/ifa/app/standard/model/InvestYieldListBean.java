/*
 * Pairs one income figure with its statistical date as strings, set and read through plain
 * accessors with no parsing or checks.
 */
package com.elravo.ifa.app.standard.model;

public class InvestYieldListBean {

	
	private String income;
	private String statisticalDate;
	public String getIncome() {
		return income;
	}
	public String getStatisticalDate() {
		return statisticalDate;
	}
	
	public void setIncome(String income) {
		this.income = income;
	}
	public void setStatisticalDate(String statisticalDate) {
		this.statisticalDate = statisticalDate;
	}
}
