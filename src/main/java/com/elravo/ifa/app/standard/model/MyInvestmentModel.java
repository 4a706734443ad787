/*
 * Describes one held investment as strings: asset and product identifiers, fund name and code,
 * display category, pending state, a coin-fund flag, detail text and an end date. Every field has
 * a plain getter and setter with no checks or conversion.
 */
package com.elravo.ifa.app.standard.model;

public class MyInvestmentModel {
	private String assetId;
	private String displayCategoryTwo;
	private String displayCategoryTwoName;
	/**
	 * fundname and productName are separate fields, and setting one does not fill the other; the
	 * same holds for fundcode and productShortCode.
	 */
	private String fundname;
	/**
	 * Only type starts as an empty string rather than null, so getType returns "" on a fresh
	 * instance. Callers can call string methods on it without a null check until setType is given
	 * null.
	 */
	private String type="";
	/**
	 * pending, like every field except type, is null until its setter runs.
	 */
	private String pending;
	private String fundcode;
	private String productId;//产品id
    private String productShortCode;//编号
    private String productName;//名称
    private String fundCategoryDesc;
    private String ifCoinFund;//财富币产品标志
    private String detail;		//投顾详情
    private String endDate;		//产品到期日
	public String getAssetId() {
		return assetId;
	}
	public String getDetail() {
		return detail;
	}
	public String getDisplayCategoryTwo() {
		return displayCategoryTwo;
	}
	public String getDisplayCategoryTwoName() {
		return displayCategoryTwoName;
	}
	public String getEndDate() {
		return endDate;
	}
	public String getFundCategoryDesc() {
		return fundCategoryDesc;
	}
	public String getFundcode() {
		return fundcode;
	}
	public String getFundname() {
		return fundname;
	}
	public String getIfCoinFund() {
		return ifCoinFund;
	}
	public String getPending() {
		return pending;
	}
	public String getProductId() {
		return productId;
	}
	public String getProductName() {
		return productName;
	}
	public String getProductShortCode() {
		return productShortCode;
	}
	public String getType() {
		return type;
	}
	public void setAssetId(String assetId) {
		this.assetId = assetId;
	}
	public void setDetail(String detail) {
		this.detail = detail;
	}
	public void setDisplayCategoryTwo(String displayCategoryTwo) {
		this.displayCategoryTwo = displayCategoryTwo;
	}
	public void setDisplayCategoryTwoName(String displayCategoryTwoName) {
		this.displayCategoryTwoName = displayCategoryTwoName;
	}
	public void setEndDate(String endDate) {
		this.endDate = endDate;
	}
	public void setFundCategoryDesc(String fundCategoryDesc) {
		this.fundCategoryDesc = fundCategoryDesc;
	}
	public void setFundcode(String fundcode) {
		this.fundcode = fundcode;
	}
	public void setFundname(String fundname) {
		this.fundname = fundname;
	}
	public void setIfCoinFund(String ifCoinFund) {
		this.ifCoinFund = ifCoinFund;
	}
	public void setPending(String pending) {
		this.pending = pending;
	}
	public void setProductId(String productId) {
		this.productId = productId;
	}
	public void setProductName(String productName) {
		this.productName = productName;
	}
	public void setProductShortCode(String productShortCode) {
		this.productShortCode = productShortCode;
	}
	/**
	 * setType can overwrite the empty default with null, after which getType returns null.
	 */
	public void setType(String type) {
		this.type = type;
	}
	
    
}
