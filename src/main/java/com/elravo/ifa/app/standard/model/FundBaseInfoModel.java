/*
 * Serializable holder of a fund's descriptive fields, all strings with plain getters and setters.
 * FundDetailModel.setFundBaseInfo creates one from JSON text through JsonUtils.fromJson and keeps
 * it beside the raw text. Every field starts as null, and no method converts, validates or
 * combines values, so dates, scale and risk levels reach callers as the text that was stored.
 */
package com.elravo.ifa.app.standard.model;

import java.io.Serializable;

public class FundBaseInfoModel implements Serializable {
	private String depositBank; // 存续银行
	/**
	 * Kept as text; no date parsing happens in this class.
	 */
	private String foundDate; // 成立日
	private String fundCategoryDesc; // 基金类型描述
	private String fundCode; // 基金代码
	private String fundCompanyName; // 公司名称
	/**
	 * fundGenre and fundCategoryDesc are separate fields, and neither is computed from the other.
	 */
	private String fundGenre; // 基金类型
	private String fundName; // 基金名称
	/**
	 * fundRiskLevel and riskType are stored independently, so updating one leaves the other as it
	 * was.
	 */
	private String fundRiskLevel; // 基金风险等级
	/**
	 * The scale is a string, so any unit or number format comes from the stored text.
	 */
	private String fundScale; // 基金规模
	private String fundState; // 基金状态
	private String investRange; // 投资范畴
	private String investStrategy; // 投资策略
	/**
	 * investRange, investStrategy and investTarget are free text stored as given.
	 */
	private String investTarget;// 投资目标
	private String profitDistribution; // 收益分配
	private String riskFeatures;// 风险特征
	private String riskType;// 风险类别

	public String getDepositBank() {
		return depositBank;
	}

	public String getFoundDate() {
		return foundDate;
	}

	public String getFundCategoryDesc() {
		return fundCategoryDesc;
	}

	public String getFundCode() {
		return fundCode;
	}

	public String getFundCompanyName() {
		return fundCompanyName;
	}

	public String getFundGenre() {
		return fundGenre;
	}

	public String getFundName() {
		return fundName;
	}

	public String getFundRiskLevel() {
		return fundRiskLevel;
	}

	public String getFundScale() {
		return fundScale;
	}

	public String getFundState() {
		return fundState;
	}

	public String getInvestRange() {
		return investRange;
	}

	public String getInvestStrategy() {
		return investStrategy;
	}

	public String getInvestTarget() {
		return investTarget;
	}

	public String getProfitDistribution() {
		return profitDistribution;
	}

	public String getRiskFeatures() {
		return riskFeatures;
	}

	public String getRiskType() {
		return riskType;
	}

	public void setDepositBank(String depositBank) {
		this.depositBank = depositBank;
	}

	/**
	 * Stores the text as given, with no format check.
	 */
	public void setFoundDate(String foundDate) {
		this.foundDate = foundDate;
	}

	public void setFundCategoryDesc(String fundCategoryDesc) {
		this.fundCategoryDesc = fundCategoryDesc;
	}

	public void setFundCode(String fundCode) {
		this.fundCode = fundCode;
	}

	public void setFundCompanyName(String fundCompanyName) {
		this.fundCompanyName = fundCompanyName;
	}

	public void setFundGenre(String fundGenre) {
		this.fundGenre = fundGenre;
	}

	public void setFundName(String fundName) {
		this.fundName = fundName;
	}

	public void setFundRiskLevel(String fundRiskLevel) {
		this.fundRiskLevel = fundRiskLevel;
	}

	public void setFundScale(String fundScale) {
		this.fundScale = fundScale;
	}

	public void setFundState(String fundState) {
		this.fundState = fundState;
	}

	public void setInvestRange(String investRange) {
		this.investRange = investRange;
	}

	public void setInvestStrategy(String investStrategy) {
		this.investStrategy = investStrategy;
	}

	public void setInvestTarget(String investTarget) {
		this.investTarget = investTarget;
	}

	public void setProfitDistribution(String profitDistribution) {
		this.profitDistribution = profitDistribution;
	}

	public void setRiskFeatures(String riskFeatures) {
		this.riskFeatures = riskFeatures;
	}

	public void setRiskType(String riskType) {
		this.riskType = riskType;
	}

}
