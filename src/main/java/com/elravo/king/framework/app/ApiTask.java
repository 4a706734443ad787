/*
 * Runs one API call off the UI thread and hands a parsed Response to the subclass's doInUI on the
 * main thread. run posts the request through HttpClient2, parse turns the reply text into a
 * Response, and the result is then posted to a main-looper Handler. While parsing, the session id
 * is also stored in UserSession.sessionId, which HttpClient2.post sends with later requests.
 */
package com.elravo.king.framework.app;

import android.os.Handler;
import android.os.Looper;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.elravo.ifa.app.standard.AppConfig;
import com.elravo.ifa.app.standard.UserSession;
import com.elravo.king.framework.log.LogUtil;
import com.elravo.king.framework.network.HttpClient2;
import com.elravo.king.framework.util.AppContextHolder;
import com.elravo.king.framework.util.AppPrefs;

/**
 * 后台请求，结果在UI线程交给 doInUI（fastjson 解析）。
 * 应答为数组：id 为 99999 的元素带会话标识，另一个元素带 result 或 error。
 */
public abstract class ApiTask implements Runnable {

	/**
	 * Bound to the main Looper, so anything posted to it, including doInUI, runs on the UI thread
	 * whatever thread run was called on.
	 */
	private static final Handler uiHandler = new Handler(Looper.getMainLooper());

	private final String request;
	/** 是否显示加载框；ApiTask 不持有页面，加载框由调用方显示 */
	protected final boolean showLoading;
	/**
	 * Handed back unchanged to doInUI, so one subclass can tell apart several requests it started.
	 */
	private final int transfer;

	/**
	 * @param request     请求体（JsonRpc / RequestUtil 构建）
	 * @param showLoading 是否显示加载框
	 * @param transfer    原样传回 doInUI 的标识
	 */
	public ApiTask(String request, boolean showLoading, int transfer) {
		this.request = request;
		this.showLoading = showLoading;
		this.transfer = transfer;
	}

	/**
	 * 在UI线程处理结果
	 */
	protected abstract void doInUI(Response response, Integer transfer);

	@Override
	public void run() {
		Response response;
		try {
			String res = HttpClient2.post(AppConfig.apiBaseUrl, request, "");
			response = parse(res);
		} catch (Exception e) {
			LogUtil.logError("ApiTask", "Exception:" + e.getMessage());
			response = new Response(false, null);
		}
		// A final copy is needed because the anonymous Runnable below can only capture final
		// locals.
		final Response result = response;
		uiHandler.post(new Runnable() {
			@Override
			public void run() {
				doInUI(result, transfer);
			}
		});
	}

	private Response parse(String res) {
		if (res == null) {
			return new Response(false, null);
		}
		Object json = JSON.parse(res);
		JSONObject answer = null;
		if (json instanceof JSONArray) {
			JSONArray array = (JSONArray) json;
			for (int i = 0; i < array.size(); i++) {
				JSONObject item = array.getJSONObject(i);
				// This element carries the session id in its result; a changed id is also saved
				// through AppPrefs so it is kept in preferences as well as in memory.
				if ("99999".equals(item.getString("id"))) {
					// 会话标识
					String sid = item.getString("result");
					if (sid != null) {
						if (!sid.equals(UserSession.sessionId)) {
							AppPrefs.setSd(AppContextHolder.getAppContext(), sid);
						}
						UserSession.sessionId = sid;
					}
				} else {
					// Each other element replaces the previous one, so in an array with several
					// answers only the last one is used.
					answer = item;
				}
			}
		} else if (json instanceof JSONObject) {
			answer = (JSONObject) json;
		}
		// Success requires a non-null result, for example {"id":"1","result":{...}}; otherwise
		// data is the error value, or null when there was no answer element.
		if (answer != null && answer.get("result") != null) {
			return new Response(true, answer.get("result"));
		}
		return new Response(false, answer == null ? null : answer.get("error"));
	}
}
