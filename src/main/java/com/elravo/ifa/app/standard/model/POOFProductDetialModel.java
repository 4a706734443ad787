/*
 * Holds the detail view of one fund as a flat bag of String properties, each with a plain getter
 * and setter that store or return the reference unchanged. Numbers, dates, flags and even
 * list-like data such as holdings, managers and yield points are all kept as text, so parsing,
 * number formatting and validation are left to whoever fills or reads the object. The class
 * implements Serializable but declares no serialVersionUID, so the default identifier computed
 * from the class shape applies, and adding, removing or retyping a field changes it.
 */
package com.elravo.ifa.app.standard.model;

import java.io.Serializable;

/**
 *公用基金详情Data
 *
 */
public class POOFProductDetialModel implements Serializable {

	/**
	 * Every field starts as null and stays null until its setter is called; no defaults are filled
	 * in, and nothing checks that related fields are set together.
	 */
	private String assetAllocation;//股票+债券占比
	private String buyDuration;//申购期限
	private String canBuy;//是否可申购
	private String companyName;//基金公司全称
	/**
	 * The rate and change fields here and below, such as dailyChangeRate, realRate,
	 * seasonChangeRate and stockRate, are text, so the type does not tell whether a value like 1.5
	 * means percent or a fraction; that depends on how the producer wrote it.
	 */
	private String dailyChangeRate;//每日涨幅
	private String deadline ;// 发售期限 日-日
	private String discount; //申购手续费率
	/**
	 * The lower-case d in enddate carries into getEnddate and setEnddate, and the spelling of
	 * infomationList carries into its accessors, so any mapping that derives property names from
	 * the accessors sees those exact spellings.
	 */
	private String enddate ;//封闭期结束日期
	private String establishDate;//成立日
	private String fundCode;//基金代码
	private String fundName;//基金名称
	private String fundType;//基金类型
	private String industryAllocation;//行业配置

	/**
	 * These three list fields, like productEarningTrendPoint, profitHistory and
	 * sevenYearYieldPointList below, hold a whole collection as one String; its element format is
	 * whatever the producer serialised, and callers must split or parse it themselves.
	 */
	private String infomationList;//资料提及
	private String mainStoreList;//主要持仓
	private String managerList;//基金经理

	/**
	 * millionCopiesOfIncome and sevenYearYield are single values kept apart from the entries in
	 * sevenYearYieldPointList, and nothing keeps the two in step.
	 */
	private String millionCopiesOfIncome;//万份收益
	private String minAmount;//起始购金额
	private String productEarningTrendPoint;//实时走势
	private String productId;//产品id
	private String profitHistory;//历史收益
	private String rawRate;//基金净值
	private String realRate;//真实涨幅
	private String redeemDuration;//赎回期限
	private String riskLevel;//风险水平
	private String scale;//基金规模
	private String seasonChangeRate;//季度涨幅
	private String seasonRank;//季度排名
	private String sevenYearYield;//七日年化
	private String sevenYearYieldPointList;//七日年化走势点
	private String stockRate;//股票占净值比
	private String storeUpdateDate;//持仓更新日期
	private String unitValue;//基金单位净值

	/**
	 * Getters return the stored reference as is, or null when the matching setter was never
	 * called.
	 */
	public String getAssetAllocation() {
		return assetAllocation;
	}
	public String getBuyDuration() {
		return buyDuration;
	}
	public String getCanBuy() {
		return canBuy;
	}
	public String getCompanyName() {
		return companyName;
	}
	public String getDailyChangeRate() {
		return dailyChangeRate;
	}
	public String getDeadline() {
		return deadline;
	}
	public String getDiscount() {
		return discount;
	}
	public String getEnddate() {
		return enddate;
	}
	public String getEstablishDate() {
		return establishDate;
	}
	public String getFundCode() {
		return fundCode;
	}
	public String getFundName() {
		return fundName;
	}
	public String getFundType() {
		return fundType;
	}
	public String getIndustryAllocation() {
		return industryAllocation;
	}
	public String getInfomationList() {
		return infomationList;
	}
	public String getMainStoreList() {
		return mainStoreList;
	}
	public String getManagerList() {
		return managerList;
	}
	public String getMillionCopiesOfIncome() {
		return millionCopiesOfIncome;
	}
	public String getMinAmount() {
		return minAmount;
	}
	public String getProductEarningTrendPoint() {
		return productEarningTrendPoint;
	}
	public String getProductId() {
		return productId;
	}
	public String getProfitHistory() {
		return profitHistory;
	}
	public String getRawRate() {
		return rawRate;
	}
	public String getRealRate() {
		return realRate;
	}
	public String getRedeemDuration() {
		return redeemDuration;
	}
	public String getRiskLevel() {
		return riskLevel;
	}
	public String getScale() {
		return scale;
	}
	public String getSeasonChangeRate() {
		return seasonChangeRate;
	}
	public String getSeasonRank() {
		return seasonRank;
	}
	public String getSevenYearYield() {
		return sevenYearYield;
	}
	public String getSevenYearYieldPointList() {
		return sevenYearYieldPointList;
	}
	public String getStockRate() {
		return stockRate;
	}
	public String getStoreUpdateDate() {
		return storeUpdateDate;
	}
	public String getUnitValue() {
		return unitValue;
	}
	/**
	 * Setters accept any value, including null or an empty string, and overwrite the previous one
	 * without checks, so a later call simply replaces an earlier one.
	 */
	public void setAssetAllocation(String assetAllocation) {
		this.assetAllocation = assetAllocation;
	}
	public void setBuyDuration(String buyDuration) {
		this.buyDuration = buyDuration;
	}
	public void setCanBuy(String canBuy) {
		this.canBuy = canBuy;
	}
	public void setCompanyName(String companyName) {
		this.companyName = companyName;
	}
	public void setDailyChangeRate(String dailyChangeRate) {
		this.dailyChangeRate = dailyChangeRate;
	}
	public void setDeadline(String deadline) {
		this.deadline = deadline;
	}
	public void setDiscount(String discount) {
		this.discount = discount;
	}
	public void setEnddate(String enddate) {
		this.enddate = enddate;
	}
	public void setEstablishDate(String establishDate) {
		this.establishDate = establishDate;
	}
	public void setFundCode(String fundCode) {
		this.fundCode = fundCode;
	}
	public void setFundName(String fundName) {
		this.fundName = fundName;
	}
	public void setFundType(String fundType) {
		this.fundType = fundType;
	}
	public void setIndustryAllocation(String industryAllocation) {
		this.industryAllocation = industryAllocation;
	}
	public void setInfomationList(String infomationList) {
		this.infomationList = infomationList;
	}
	public void setMainStoreList(String mainStoreList) {
		this.mainStoreList = mainStoreList;
	}
	public void setManagerList(String managerList) {
		this.managerList = managerList;
	}
	public void setMillionCopiesOfIncome(String millionCopiesOfIncome) {
		this.millionCopiesOfIncome = millionCopiesOfIncome;
	}
	public void setMinAmount(String minAmount) {
		this.minAmount = minAmount;
	}
	public void setProductEarningTrendPoint(String productEarningTrendPoint) {
		this.productEarningTrendPoint = productEarningTrendPoint;
	}
	public void setProductId(String productId) {
		this.productId = productId;
	}
	public void setProfitHistory(String profitHistory) {
		this.profitHistory = profitHistory;
	}
	public void setRawRate(String rawRate) {
		this.rawRate = rawRate;
	}
	public void setRealRate(String realRate) {
		this.realRate = realRate;
	}
	public void setRedeemDuration(String redeemDuration) {
		this.redeemDuration = redeemDuration;
	}
	public void setRiskLevel(String riskLevel) {
		this.riskLevel = riskLevel;
	}
	public void setScale(String scale) {
		this.scale = scale;
	}
	public void setSeasonChangeRate(String seasonChangeRate) {
		this.seasonChangeRate = seasonChangeRate;
	}
	public void setSeasonRank(String seasonRank) {
		this.seasonRank = seasonRank;
	}
	public void setSevenYearYield(String sevenYearYield) {
		this.sevenYearYield = sevenYearYield;
	}
	public void setSevenYearYieldPointList(String sevenYearYieldPointList) {
		this.sevenYearYieldPointList = sevenYearYieldPointList;
	}
	public void setStockRate(String stockRate) {
		this.stockRate = stockRate;
	}
	public void setStoreUpdateDate(String storeUpdateDate) {
		this.storeUpdateDate = storeUpdateDate;
	}
	public void setUnitValue(String unitValue) {
		this.unitValue = unitValue;
	}

}
