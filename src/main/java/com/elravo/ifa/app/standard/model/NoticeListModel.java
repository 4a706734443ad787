/*
 * Holds one notice list entry: date, title, id, type name, a download flag and a url as public
 * fields, plus private dataType, docRecordId and fundType. All nine fields have accessors that
 * pass values through unchanged.
 */
package com.elravo.ifa.app.standard.model;

public class NoticeListModel {
	/**
	 * These six fields are public and can be set directly, bypassing the setters. The three
	 * private fields below can only be reached through their accessors.
	 */
	public String date;
	public String title;
	public String noticeId;
	public String typeName;
	/**
	 * isDown is text, so callers compare its string value rather than test a boolean.
	 */
	public String isDown;
	public String url;

	private String dataType;
	private String docRecordId;
	private String fundType;

	public String getDataType() {
		return dataType;
	}

	public String getDate() {
		return date;
	}
	public String getDocRecordId() {
		return docRecordId;
	}

	public String getFundType() {
		return fundType;
	}

	public String getIsDown() {
		return isDown;
	}

	public String getNoticeId() {
		return noticeId;
	}

	public String getTitle() {
		return title;
	}

	public String getTypeName() {
		return typeName;
	}
	public String getUrl() {
		return url;
	}

	public void setDataType(String dataType) {
		this.dataType = dataType;
	}
	public void setDate(String date) {
		this.date = date;
	}
	public void setDocRecordId(String docRecordId) {
		this.docRecordId = docRecordId;
	}
	public void setFundType(String fundType) {
		this.fundType = fundType;
	}
	public void setIsDown(String isDown) {
		this.isDown = isDown;
	}
	public void setNoticeId(String noticeId) {
		this.noticeId = noticeId;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public void setTypeName(String typeName) {
		this.typeName = typeName;
	}
	public void setUrl(String url) {
		this.url = url;
	}
}
