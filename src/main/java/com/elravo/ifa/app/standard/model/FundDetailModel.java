/*
 * Serializable fund detail record whose fields are mostly raw strings with plain getters and
 * setters. Two setters also parse: setFundBaseInfo turns JSON text into a FundBaseInfoModel, and
 * setFundManagerList turns a JSON array into FundDetailManagerModel objects, each keeping the raw
 * text beside the parsed form. setMFundBaseInfo and setMFundManagerList replace the parsed forms
 * directly without touching the raw strings, so after those calls the getters for the raw and
 * parsed values can disagree.
 */
package com.elravo.ifa.app.standard.model;

import com.elravo.king.framework.util.JsonUtils;

import java.io.Serializable;
import java.util.List;

/**
 * 基金详情model
 */
public class FundDetailModel implements Serializable {
	// 基金code
	private String code;

	private String buyConfirmDay; // 购买确认时间
	private String buyFlagShow; // 申购按钮
	private String discountShow; // 买入
	private String dtFlagShow; // 基金数据状态
	/**
	 * Raw JSON for the base info; setFundBaseInfo parses it into mFundBaseInfo.
	 */
	private String fundBaseInfo; // 基金基本信息
	private String fundCategory; // 基金类型
	/**
	 * Raw JSON for the manager list; setFundManagerList parses it into mFundManagerList.
	 */
	private String fundManagerList; // 基金经理列表
	private String fundSaleStutas; // 基金发售状态
	/**
	 * fundTpye and fundCategory are stored independently; neither setter touches the other.
	 */
	private String fundTpye; // 基金类型 --开放，封闭
	private String groomDate; // 收益指标
	private String groomProfit; // 收益指标
	/**
	 * Kept as a string; this class does no numeric comparison against it.
	 */
	private String minSubAmount; // 最小申购金额
	private String nearlyAyearProfit; // 近一年收益排名
	/**
	 * netDate and tDate are separate fields; no method keeps them equal.
	 */
	private String netDate; // 最新交易日期
	private String netValue; // 最新净值
	private String newDescription;
	private String ratioShow; // 参考费率
	private String riseRatio; // 基金收益率
	private String saleConfirmDay; // 卖出支付时间
	private String similarRanking; // 近期业绩排名
	private String similarSum; // 同类排名总数
	private String tDate; // 最新净值日期
	private String theashFlag; // '试金石发行基金标志',
	private String valuagrState; // '评级标志',

	/**
	 * Parsed forms of fundManagerList and fundBaseInfo; null until a parsing setter or a direct
	 * setter writes them.
	 */
	private List<FundDetailManagerModel> mFundManagerList;
	private FundBaseInfoModel mFundBaseInfo;

	public String getBuyConfirmDay() {
		return buyConfirmDay;
	}

	public String getBuyFlagShow() {
		return buyFlagShow;
	}

	public String getCode() {
		return code;
	}

	public String getDiscountShow() {
		return discountShow;
	}

	public String getDtFlagShow() {
		return dtFlagShow;
	}

	public String getFundBaseInfo() {
		return fundBaseInfo;
	}

	public String getFundCategory() {
		return fundCategory;
	}

	public String getFundManagerList() {
		return fundManagerList;
	}

	public String getFundSaleStutas() {
		return fundSaleStutas;
	}

	public String getFundTpye() {
		return fundTpye;
	}

	public String getGroomDate() {
		return groomDate;
	}

	public String getGroomProfit() {
		return groomProfit;
	}

	public FundBaseInfoModel getMFundBaseInfo() {
		return mFundBaseInfo;
	}

	/**
	 * Returns the stored list reference itself rather than a copy.
	 */
	public List<FundDetailManagerModel> getMFundManagerList() {
		return mFundManagerList;
	}

	public String getMinSubAmount() {
		return minSubAmount;
	}

	public String getNearlyAyearProfit() {
		return nearlyAyearProfit;
	}

	public String getNetDate() {
		return netDate;
	}

	public String getNetValue() {
		return netValue;
	}

	public String getNewDescription() {
		return newDescription;
	}

	public String getRatioShow() {
		return ratioShow;
	}

	public String getRiseRatio() {
		return riseRatio;
	}

	public String getSaleConfirmDay() {
		return saleConfirmDay;
	}

	public String getSimilarRanking() {
		return similarRanking;
	}

	public String getSimilarSum() {
		return similarSum;
	}

	public String getTDate() {
		return tDate;
	}

	public String getTheashFlag() {
		return theashFlag;
	}

	public String getValuagrState() {
		return valuagrState;
	}

	public void setBuyConfirmDay(String buyConfirmDay) {
		this.buyConfirmDay = buyConfirmDay;
	}

	public void setBuyFlagShow(String buyFlagShow) {
		this.buyFlagShow = buyFlagShow;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public void setDiscountShow(String discountShow) {
		this.discountShow = discountShow;
	}

	public void setDtFlagShow(String dtFlagShow) {
		this.dtFlagShow = dtFlagShow;
	}

	/**
	 * Parses before storing the raw text, so if fromJson throws, neither fundBaseInfo nor
	 * mFundBaseInfo changes.
	 */
	public void setFundBaseInfo(String fundBaseInfo) {
		mFundBaseInfo = JsonUtils.fromJson(fundBaseInfo, FundBaseInfoModel.class);
		this.fundBaseInfo = fundBaseInfo;
	}

	public void setFundCategory(String fundCategory) {
		this.fundCategory = fundCategory;
	}

	/**
	 * Same order as setFundBaseInfo: a throwing parse leaves both the raw and the parsed manager
	 * list unchanged.
	 */
	public void setFundManagerList(String fundManagerList) {
		// The list from fromJsonList replaces any earlier manager list outright; entries are not
		// merged.
		mFundManagerList = JsonUtils.fromJsonList(fundManagerList, FundDetailManagerModel.class);
		this.fundManagerList = fundManagerList;
	}

	public void setFundSaleStutas(String fundSaleStutas) {
		this.fundSaleStutas = fundSaleStutas;
	}

	public void setFundTpye(String fundTpye) {
		this.fundTpye = fundTpye;
	}

	public void setGroomDate(String groomDate) {
		this.groomDate = groomDate;
	}

	public void setGroomProfit(String groomProfit) {
		this.groomProfit = groomProfit;
	}

	/**
	 * Replaces only the parsed object; fundBaseInfo keeps its old raw text.
	 */
	public void setMFundBaseInfo(FundBaseInfoModel mFundBaseInfo) {
		this.mFundBaseInfo = mFundBaseInfo;
	}

	/**
	 * Replaces only the parsed list; fundManagerList keeps its old raw text.
	 */
	public void setMFundManagerList(List<FundDetailManagerModel> mFundManagerList) {
		this.mFundManagerList = mFundManagerList;
	}

	public void setMinSubAmount(String minSubAmount) {
		this.minSubAmount = minSubAmount;
	}

	public void setNearlyAyearProfit(String nearlyAyearProfit) {
		this.nearlyAyearProfit = nearlyAyearProfit;
	}

	public void setNetDate(String netDate) {
		this.netDate = netDate;
	}

	public void setNetValue(String netValue) {
		this.netValue = netValue;
	}

	public void setNewDescription(String newDescription) {
		this.newDescription = newDescription;
	}

	public void setRatioShow(String ratioShow) {
		this.ratioShow = ratioShow;
	}

	public void setRiseRatio(String riseRatio) {
		this.riseRatio = riseRatio;
	}

	public void setSaleConfirmDay(String saleConfirmDay) {
		this.saleConfirmDay = saleConfirmDay;
	}

	public void setSimilarRanking(String similarRanking) {
		this.similarRanking = similarRanking;
	}

	public void setSimilarSum(String similarSum) {
		this.similarSum = similarSum;
	}

	public void setTDate(String tDate) {
		this.tDate = tDate;
	}

	public void setTheashFlag(String theashFlag) {
		this.theashFlag = theashFlag;
	}

	public void setValuagrState(String valuagrState) {
		this.valuagrState = valuagrState;
	}

}
