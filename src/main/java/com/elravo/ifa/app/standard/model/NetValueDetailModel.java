/*
 * Holds one net value row in public fields that are also exposed through getters and setters, so
 * either path reads the same value. All three values are unparsed strings.
 */
package com.elravo.ifa.app.standard.model;

public class NetValueDetailModel {
	public String accValue;		//累计净值
	public String date;			//日期
	public String unitValue;	//单位净值
	public String getAccValue() {
		return accValue;
	}
	public String getDate() {
		return date;
	}
	public String getUnitValue() {
		return unitValue;
	}
	public void setAccValue(String accValue) {
		this.accValue = accValue;
	}
	public void setDate(String date) {
		this.date = date;
	}
	public void setUnitValue(String unitValue) {
		this.unitValue = unitValue;
	}
	
	
}
