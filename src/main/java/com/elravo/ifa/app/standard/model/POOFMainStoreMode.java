/*
 * Holds one featured holding's name, code and proportion as strings, and is Serializable so it can
 * travel with Java serialization. Its accessors do no checks.
 */
package com.elravo.ifa.app.standard.model;

import java.io.Serializable;

public class POOFMainStoreMode implements Serializable{
	private String stockName;//主推标的名称
	private String stockCode;//主推标的代码
	/**
	 * proportionNum is text with a percent sign, so arithmetic needs the sign stripped and the
	 * rest parsed.
	 */
	private String proportionNum;//标的占比 20%
	public String getProportionNum() {
		return proportionNum;
	}
	public String getStockCode() {
		return stockCode;
	}
	public String getStockName() {
		return stockName;
	}
	public void setProportionNum(String proportionNum) {
		this.proportionNum = proportionNum;
	}
	public void setStockCode(String stockCode) {
		this.stockCode = stockCode;
	}
	public void setStockName(String stockName) {
		this.stockName = stockName;
	}
	
}
