/*
 * Maps each API method constant to the method-name string that is sent to the server.
 */
package com.elravo.king.framework.config;

/**
 * 接口方法名
 */
public enum ApiMethod {

	热修复("etc.hot_fix");

	private final String value;

	ApiMethod(String value) {
		this.value = value;
	}

	public String getValue() {
		return value;
	}
}
