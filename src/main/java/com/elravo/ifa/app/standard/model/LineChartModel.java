/*
 * Holds one chart point as strings: a date-time, a value and a millionCopiesOfIncome figure, each
 * with plain accessors.
 */
package com.elravo.ifa.app.standard.model;

public class LineChartModel {
	/**
	 * dateTime is text with no format enforced here, so code that sorts or plots points must parse
	 * it.
	 */
	private String dateTime;
	private String millionCopiesOfIncome;
	private String value;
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
