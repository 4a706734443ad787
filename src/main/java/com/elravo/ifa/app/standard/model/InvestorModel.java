/*
 * Carries a content text and two accredited-investor status values as strings, through getters and
 * setters that store and return them unchanged.
 */
package com.elravo.ifa.app.standard.model;

public class InvestorModel {

	/**
	 * content has no fixed format here; whatever string is set comes back as is, and it is null
	 * until assigned.
	 */
	private String content;
	private String accreditedInvestorApplyStatus;  //  认证投资人申请状态
	private String accreditedInvestorSelf;   // 认证投资人自认标识
	
	
	public String getAccreditedInvestorApplyStatus() {
		return accreditedInvestorApplyStatus;
	}
	public String getAccreditedInvestorSelf() {
		return accreditedInvestorSelf;
	}
	public String getContent() {
		return content;
	}
	public void setAccreditedInvestorApplyStatus(
			String accreditedInvestorApplyStatus) {
		this.accreditedInvestorApplyStatus = accreditedInvestorApplyStatus;
	}
	public void setAccreditedInvestorSelf(String accreditedInvestorSelf) {
		this.accreditedInvestorSelf = accreditedInvestorSelf;
	}
	public void setContent(String content) {
		this.content = content;
	}
	
	
}
