/*
 * Immutable holder for a success flag and the fastjson value that ApiTask took from result or
 * error.
 */
package com.elravo.king.framework.app;

/**
 * ApiTask 的请求结果：成功时 data 为应答的 result（fastjson 对象），失败时为 error（可能为空）
 */
public class Response {

	private final boolean success;
	private final Object data;

	public Response(boolean success, Object data) {
		this.success = success;
		this.data = data;
	}

	public boolean isSuccess() {
		return success;
	}

	public Object getData() {
		return data;
	}
}
