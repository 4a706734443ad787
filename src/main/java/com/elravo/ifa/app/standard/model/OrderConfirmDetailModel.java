/*
 * Holds an order confirmation title, risk text and the items JSON, and keeps a parsed list of
 * OrderConfirmDetailItemModel in step with items. setItems parses the string with
 * JsonUtils.fromJsonList before storing the raw text. getItemList returns the held list reference,
 * not a copy.
 */
package com.elravo.ifa.app.standard.model;

import com.elravo.king.framework.util.JsonUtils;

import java.util.ArrayList;
import java.util.List;

public class OrderConfirmDetailModel {
	private String items;
	private String riskDesc;
	private String title;
	
	/**
	 * The list starts empty, so getItemList is usable before setItems is ever called.
	 */
	private List<OrderConfirmDetailItemModel> modelList = new ArrayList<OrderConfirmDetailItemModel>();
	
	public List<OrderConfirmDetailItemModel> getItemList() {
		return modelList;
	}

	public String getItems() {
		return items;
	}

	public String getRiskDesc() {
		return riskDesc;
	}

	public String getTitle() {
		return title;
	}

	public void setItems(String items) {
		modelList = JsonUtils.fromJsonList(items, OrderConfirmDetailItemModel.class);
		this.items = items;
	}

	public void setRiskDesc(String riskDesc) {
		this.riskDesc = riskDesc;
	}

	public void setTitle(String title) {
		this.title = title;
	}
	
}
