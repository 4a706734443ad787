/*
 * Mutable order number and amount, both kept as text; the order number is written with setOrderId
 * and read with getOrderNo.
 */
package com.bravelio.plugin.model;

/**
 * POS机支付请求：订单号与金额
 */
public class PayRequest {
	private String orderId;
	private String amount;

	public String getOrderNo() {
		return orderId;
	}

	public void setOrderId(String orderId) {
		this.orderId = orderId;
	}

	public String getAmount() {
		return amount;
	}

	public void setAmount(String amount) {
		this.amount = amount;
	}
}
