/*
 * Holds banner, items and pager as raw strings in public fields with matching accessors; nothing
 * here parses them into lists or page data.
 */
package com.elravo.ifa.app.standard.model;

public class NetValueListModel {
	public String banner;
	public String items;
	public String pager;
	public String getBanner() {
		return banner;
	}
	public String getItems() {
		return items;
	}
	public String getPager() {
		return pager;
	}
	public void setBanner(String banner) {
		this.banner = banner;
	}
	public void setItems(String items) {
		this.items = items;
	}
	public void setPager(String pager) {
		this.pager = pager;
	}
	
	
}
