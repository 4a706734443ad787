package com.bravelio.plugin.util;

/**
 * 字符串工具
 */
public class StringUtils {

	/**
	 * null、空串或只含空白时为 true
	 */
	public static boolean isBlank(String str) {
		return str == null || str.trim().length() == 0;
	}

	/**
	 * str 为 null 时返回 def
	 */
	public static String valueOrDefault(String str, String def) {
		return str == null ? def : str;
	}
}
