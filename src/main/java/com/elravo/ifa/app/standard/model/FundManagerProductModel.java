/*
 * Holds one fund that a manager runs, with code, name, term date and term return as strings;
 * unlike the fund detail models, it is not Serializable.
 */
package com.elravo.ifa.app.standard.model;

/**
 * 基金经理产品实体
 */
public class FundManagerProductModel {

	private String fundCode; // 基金代码
	private String fundname; // 基金名称
	private String officedate; // 任期时间
	/**
	 * Kept as text, with no rate parsing here.
	 */
	private String returnrate; // 任期回报率

	public String getFundCode() {
		return fundCode;
	}

	public String getFundname() {
		return fundname;
	}

	public String getOfficedate() {
		return officedate;
	}

	public String getReturnrate() {
		return returnrate;
	}

	public void setFundCode(String fundCode) {
		this.fundCode = fundCode;
	}

	public void setFundname(String fundname) {
		this.fundname = fundname;
	}

	public void setOfficedate(String officedate) {
		this.officedate = officedate;
	}

	public void setReturnrate(String returnrate) {
		this.returnrate = returnrate;
	}

}
