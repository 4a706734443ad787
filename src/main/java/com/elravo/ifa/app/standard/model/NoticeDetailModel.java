/*
 * Holds one notice's date, title, type name, person, text and a pdfBitFlow string, each stored and
 * returned unchanged by plain accessors.
 */
package com.elravo.ifa.app.standard.model;

public class NoticeDetailModel {
	private String date;
	/**
	 * pdfBitFlow is kept as a String; turning it into bytes or a document is left to the code that
	 * reads it.
	 */
	private String pdfBitFlow;
	private String person;
	private String text;
	private String title;
	private String typeName;
	public String getDate() {
		return date;
	}
	public String getPdfBitFlow() {
		return pdfBitFlow;
	}
	public String getPerson() {
		return person;
	}
	public String getText() {
		return text;
	}
	public String getTitle() {
		return title;
	}
	public String getTypeName() {
		return typeName;
	}
	public void setDate(String date) {
		this.date = date;
	}
	public void setPdfBitFlow(String pdfBitFlow) {
		this.pdfBitFlow = pdfBitFlow;
	}
	public void setPerson(String person) {
		this.person = person;
	}
	public void setText(String text) {
		this.text = text;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public void setTypeName(String typeName) {
		this.typeName = typeName;
	}
	
}
