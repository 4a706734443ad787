/*
 * Keeps a table of step prompts keyed by step name and fills it on first use. getProcessInfo falls
 * back to the "tipcommon" entry for any unknown name, so once the table is filled a lookup never
 * returns null. Both methods lock on the class, so checking and filling cannot interleave.
 */
package com.bravelio.plugin.common;

import android.app.Activity;

import com.bravelio.plugin.pos.ProcessInfo;

import java.util.HashMap;
import java.util.Map;

/**
 * 交易流程提示配置。内容中 % 替换为设备名，# 替换为终端提示
 */
public class ConfigLoader {
	private static final Map<String, ProcessInfo> processes = new HashMap<String, ProcessInfo>();

	/**
	 * 加载流程提示（只加载一次）
	 */
	public static synchronized void loadProcessConfig(Activity context) {
		// Emptiness serves as the loaded flag, because the three entries are only ever added
		// together.
		if (!processes.isEmpty()) {
			return;
		}
		processes.put("enterpin", new ProcessInfo("正在支付", "已配对设备[%]|请在设备上输入密码....."));
		processes.put("paywating", new ProcessInfo("正在支付", "已配对设备[%]|交易处理中，请稍候....."));
		processes.put("tipcommon", new ProcessInfo("正在支付", "已配对设备[%]|#"));
	}

	/**
	 * 取某一步的提示；未知的步骤用通用提示
	 */
	public static synchronized ProcessInfo getProcessInfo(String name) {
		// loadProcessConfig never reads its context, so null is enough here.
		if (processes.isEmpty()) {
			loadProcessConfig(null);
		}
		ProcessInfo info = processes.get(name);
		return info != null ? info : processes.get("tipcommon");
	}
}
