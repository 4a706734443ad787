/*
 * Holds a title, the two strings valuePre and valueTail, and an isUp flag kept as text, with
 * accessors that check nothing.
 */
package com.elravo.ifa.app.standard.model;

public class LeftModel {
	/**
	 * isUp is a string, not a boolean, so callers must compare its text to read it.
	 */
	private String isUp;
	private String title;
	private String valuePre;
	private String valueTail;
	public String getIsUp() {
		return isUp;
	}
	public String getTitle() {
		return title;
	}
	public String getValuePre() {
		return valuePre;
	}
	public String getValueTail() {
		return valueTail;
	}
	public void setIsUp(String isUp) {
		this.isUp = isUp;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public void setValuePre(String valuePre) {
		this.valuePre = valuePre;
	}
	public void setValueTail(String valueTail) {
		this.valueTail = valueTail;
	}
	
	
}
