/*
 * Carries one point of a seven-day annualised yield series: a date, the per-ten-thousand income
 * and the yield value, all stored and returned as unvalidated Strings.
 */
package com.elravo.ifa.app.standard.model;

import java.io.Serializable;

/**
 *公募基金七日年化
 *
 */
public class POOFSevenYearYieldPointMode implements Serializable {
	
	/**
	 * No date format is enforced on dateTime.
	 */
	private String dateTime;//日期
	private String millionCopiesOfIncome;//万分收益
	private String value;//七日年化
	
	public String getDateTime() {
		return dateTime;
	}
	public String getMillionCopiesOfIncome() {
		return millionCopiesOfIncome;
	}
	public String getValue() {
		return value;
	}
	public void setDateTime(String dateTime) {
		this.dateTime = dateTime;
	}
	public void setMillionCopiesOfIncome(String millionCopiesOfIncome) {
		this.millionCopiesOfIncome = millionCopiesOfIncome;
	}
	public void setValue(String value) {
		this.value = value;
	}
		
}
