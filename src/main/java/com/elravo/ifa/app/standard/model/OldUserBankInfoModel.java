/*
 * Holds a user's bank card and limit details as strings and builds two display strings from them:
 * a card label ending in the last four card characters, and a limit sentence. getCardString and
 * getQuotaString read the fields through getters, so the related setters must run before either is
 * called.
 */
package com.elravo.ifa.app.standard.model;

public class OldUserBankInfoModel {
	private String bankCardNo;
	private String bankId;
	private String bankName;
	private String bankQuota;
	private String dayQuota;
	private String preferredVerificationMethod; //首选认证方式
	private String realName;
	private String supportBindCard;
	
	public String getBankCardNo() {
		return bankCardNo;
	}

	public String getBankId() {
		return bankId;
	}
	public String getBankName() {
		return bankName;
	}

	/**
	 * The quota accessors use underscore names, getBank_quota and getDay_quota, over the
	 * camel-case fields bankQuota and dayQuota.
	 */
	public String getBank_quota() {
		return bankQuota;
	}
	public String getCardString(){
		// Spaces are removed before slicing, so "1111 2222 3333 4444" yields "4444". Math.max
		// keeps a number shorter than four characters whole, and a null card number throws
		// NullPointerException here.
		String cardNo = getBankCardNo().replaceAll(" ", "");
		return getBankName()+" "+"尾号"+cardNo.substring(Math.max(0, cardNo.length()-4));
	}
	public String getDay_quota() {
		return dayQuota;
	}
	public String getPreferredVerificationMethod() {
		return preferredVerificationMethod;
	}
	
	public String getQuotaString(){
		String mQuotaString = "线上单笔限额";
		mQuotaString+= getBank_quota()+"万，";
		// "0".equals avoids a null dereference. A day quota of "0" selects the no-daily-limit
		// wording, while any other value, null included, is printed as the daily limit. A null
		// bank quota is concatenated as the text "null".
		if("0".equals(getDay_quota())){
			mQuotaString += "单日不限";
		}else{
			mQuotaString += "单日限额"+getDay_quota()+"万";	
		}
		return mQuotaString;
	}
	public String getRealName() {
		return realName;
	}
	public String getSupportBindCard() {
		return supportBindCard;
	}
	public void setBankCardNo(String bankCardNo) {
		this.bankCardNo = bankCardNo;
	}
	public void setBankId(String bankId) {
		this.bankId = bankId;
	}
	public void setBankName(String bankName) {
		this.bankName = bankName;
	}
	public void setBank_quota(String bankQuota) {
		this.bankQuota = bankQuota;
	}
	public void setDay_quota(String dayQuota) {
		this.dayQuota = dayQuota;
	}
	public void setPreferredVerificationMethod(
			String preferredVerificationMethod) {
		this.preferredVerificationMethod = preferredVerificationMethod;
	}
	
	public void setRealName(String realName) {
		this.realName = realName;
	}
	public void setSupportBindCard(String supportBindCard) {
		this.supportBindCard = supportBindCard;
	}
	
}
