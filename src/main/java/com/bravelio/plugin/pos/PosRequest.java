/*
 * Fixed set of five request fields, given once to the constructor and only read back afterwards,
 * since there are no setters.
 */
package com.bravelio.plugin.pos;

/**
 * 发往终端的交易请求：产品代码、商户代码、描述、订单号、备注
 */
public class PosRequest {
	private String productCode;
	private String merchantCode;
	private String description;
	private String orderNo;
	private String remark;

	/**
	 * Arguments are stored in the order given; null values are kept as null.
	 */
	public PosRequest(String productCode, String merchantCode, String description, String orderNo, String remark) {
		this.productCode = productCode;
		this.merchantCode = merchantCode;
		this.description = description;
		this.orderNo = orderNo;
		this.remark = remark;
	}

	public String getProductCode() {
		return productCode;
	}

	public String getMerchantCode() {
		return merchantCode;
	}

	public String getDescription() {
		return description;
	}

	public String getOrderNo() {
		return orderNo;
	}

	public String getRemark() {
		return remark;
	}
}
