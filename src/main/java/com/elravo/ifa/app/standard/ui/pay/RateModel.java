package com.elravo.ifa.app.standard.ui.pay;

import java.io.Serializable;

/**
 * 线下转账订单页展示的收益率与期限（随 intent 的 model_rate 传入）
 */
public class RateModel implements Serializable {
	private static final long serialVersionUID = 1L;
	public String profitRate;// 收益率
	public String term;// 期限
}
