/*
 * Pairs a title with a list held as one unparsed string; readers must decode the list themselves.
 */
package com.elravo.ifa.app.standard.model;

public class LifeMapModel {
	private String list;	//列表数据(json串)
	private String title;	//列表标题
	public String getList() {
		return list;
	}
	public String getTitle() {
		return title;
	}
	public void setList(String list) {
		this.list = list;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	
}
