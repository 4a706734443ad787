/*
 * Serializable holder for the unpaid-order count and an unpaid order's transaction id, both kept
 * as strings with plain getters and setters.
 */
package com.elravo.ifa.app.standard.model;

import java.io.Serializable;

public class TradeUnpaidModel implements Serializable
{
	// 未付款订单数
	public String num;
	// 未付款订单id
	public String transactionId;

	public String getNum() {
		return num;
	}

	public String getTransactionId() {
		return transactionId;
	}

	public void setNum(String num) {
		this.num = num;
	}

	public void setTransactionId(String transactionId) {
		this.transactionId = transactionId;
	}

}
