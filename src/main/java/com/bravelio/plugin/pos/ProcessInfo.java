/*
 * Fixed title and content pair for one step, as ConfigLoader builds them; it has no setters.
 */
package com.bravelio.plugin.pos;

/**
 * 交易流程某一步的提示：标题与内容（内容中 % 为设备名，# 为终端提示）
 */
public class ProcessInfo {
	private String title;
	private String content;

	public ProcessInfo(String title, String content) {
		this.title = title;
		this.content = content;
	}

	public String getTitle() {
		return title;
	}

	public String getContent() {
		return content;
	}
}
