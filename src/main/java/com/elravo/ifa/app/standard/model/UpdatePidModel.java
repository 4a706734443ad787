/*
 * Holds both sides of an unpaid-transaction lookup. The public fields are request parameters:
 * count, sale start and end times, order source, the pay-to-confirm flag and the transaction id.
 * The private content, actionState and errMsg fields carry the result. The four-argument
 * constructor fills the result fields plus transactionId in one step. Unlike TradeUnpaidModel and
 * UpdateModel, this class does not implement Serializable.
 */
package com.elravo.ifa.app.standard.model;

public class UpdatePidModel {
	//参数
	public String num;
	public String ifaSaleStartTime;
	public String orderSource;
	public String payToConfirm;
	public String transactionId;
	public String ifaSaleEndTime;
	
	//数据
	private String content;
	private String actionState;
	private String errMsg;

	/**
	 * Leaves every field null, for instances filled one by one through setters or public
	 * assignment.
	 */
	public UpdatePidModel() {
	}

	/**
	 * 由 order.find_unpaid_transaction 的结果构造，其 status 即 actionState
	 */
	public UpdatePidModel(String actionState, String content, String transactionId, String errMsg) {
		this.actionState = actionState;
		this.content = content;
		// transactionId is the one field shared by the parameter and result groups, so it is the
		// only parameter a result-built instance carries.
		this.transactionId = transactionId;
		this.errMsg = errMsg;
	}

	public String getActionState() {
		return actionState;
	}
	public String getContent() {
		return content;
	}
	public String getErrMsg() {
		return errMsg;
	}
	public String getIfaSaleEndTime() {
		return ifaSaleEndTime;
	}
	public String getIfaSaleStartTime() {
		return ifaSaleStartTime;
	}
	public String getNum() {
		return num;
	}
	public String getOrderSource() {
		return orderSource;
	}
	public String getPayToConfirm() {
		return payToConfirm;
	}
	public String getTransactionId() {
		return transactionId;
	}
	public void setActionState(String actionState) {
		this.actionState = actionState;
	}
	public void setContent(String content) {
		this.content = content;
	}
	public void setIfaSaleEndTime(String ifaSaleEndTime) {
		this.ifaSaleEndTime = ifaSaleEndTime;
	}
	public void setIfaSaleStartTime(String ifaSaleStartTime) {
		this.ifaSaleStartTime = ifaSaleStartTime;
	}
	public void setNum(String num) {
		this.num = num;
	}
	public void setOrderSource(String orderSource) {
		this.orderSource = orderSource;
	}
	public void setPayToConfirm(String payToConfirm) {
		this.payToConfirm = payToConfirm;
	}
	public void setTransactionId(String transactionId) {
		this.transactionId = transactionId;
	}
	
	
	
}
