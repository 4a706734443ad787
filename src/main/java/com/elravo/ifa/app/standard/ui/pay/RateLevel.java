package com.elravo.ifa.app.standard.ui.pay;

/**
 * 费率档位，取自产品 rate_list 的一项（金额以分为单位，均按字符串保存）
 */
public class RateLevel {
	public String levelUpper;// level_upper，"0" 表示无上限
	public String includeUpper;// include_upper，"1" 含上限
	public String levelLower;// level_lower
	public String includeLower;// include_lower，"1" 含下限
	public String chargeFee;// charge_fee，费用（分）或费率（%）
	public String rateFlag;// rate_flag，"1" 为固定费用
	public String calRate;// calRate，线下收费时的计算费率
}
