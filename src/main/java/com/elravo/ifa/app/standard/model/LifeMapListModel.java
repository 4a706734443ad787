/*
 * Describes one entry with top and bottom text and an is_now marker, all stored and returned as
 * strings by plain accessors.
 */
package com.elravo.ifa.app.standard.model;

public class LifeMapListModel {
	private String bot;		//底部内容
	private String is_now;	//是否为当前所在人生阶段
	private String top;		//顶部内容
	public String getBot() {
		return bot;
	}
	public String getIs_now() {
		return is_now;
	}
	public String getTop() {
		return top;
	}
	public void setBot(String bot) {
		this.bot = bot;
	}
	public void setIs_now(String is_now) {
		this.is_now = is_now;
	}
	public void setTop(String top) {
		this.top = top;
	}
	
}
