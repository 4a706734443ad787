/*
 * Sends HTTP requests with HttpURLConnection and works in two modes. post writes a UTF-8 JSON-RPC
 * body carrying the session cookie from UserSession.sessionId and returns the trimmed reply text.
 * It logs both directions to LogUtil and LogBuffer. download streams a URL into a file, retrying
 * failed attempts and reporting progress and the outcome synchronously on the calling thread.
 */
package com.elravo.king.framework.network;

import android.text.TextUtils;

import com.elravo.ifa.app.standard.UserSession;
import com.elravo.king.framework.callback.DownloadCallback;
import com.elravo.king.framework.log.LogBuffer;
import com.elravo.king.framework.log.LogUtil;
import com.elravo.king.framework.util.UserAgent;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * HTTP 请求：JSON-RPC 提交与文件下载
 */
public class HttpClient2 {

	private static final String TAG = "HttpClient2";
	private static final int CONNECT_TIMEOUT = 15 * 1000;
	private static final int READ_TIMEOUT = 30 * 1000;

	/**
	 * 提交请求体，返回应答文本
	 *
	 * @param baseUrl     接口地址
	 * @param body        请求体（JSON-RPC）
	 * @param contentType 请求类型，为空时按 JSON 提交
	 * @return 应答文本；HTTP 状态不是 200 时为 null
	 * @throws IOException 网络异常
	 */
	public static String post(String baseUrl, String body, String contentType) throws IOException {
		// The request body is written to the debug log and LogBuffer before sending.
		LogUtil.debug(TAG, "POST " + baseUrl + " " + body);
		LogBuffer.addEntry(body, false);
		HttpURLConnection conn = (HttpURLConnection) new URL(baseUrl).openConnection();
		try {
			conn.setConnectTimeout(CONNECT_TIMEOUT);
			conn.setReadTimeout(READ_TIMEOUT);
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);
			conn.setUseCaches(false);
			conn.setRequestProperty("Content-Type",
					TextUtils.isEmpty(contentType) ? "application/json; charset=UTF-8" : contentType);
			conn.setRequestProperty("User-Agent", UserAgent.getUserAgent());
			// 会话标识随请求带上
			if (!TextUtils.isEmpty(UserSession.sessionId)) {
				// The cookie is added only when a session id exists; ApiTask.parse updates that id
				// from replies.
				conn.setRequestProperty("Cookie", "kgw_sid=" + UserSession.sessionId);
			}
			byte[] data = (body == null ? "" : body).getBytes("UTF-8");
			// Fixed-length streaming sends the known byte count instead of buffering the whole
			// body inside the connection.
			conn.setFixedLengthStreamingMode(data.length);
			OutputStream out = conn.getOutputStream();
			out.write(data);
			out.close();

			int code = conn.getResponseCode();
			// Any non-200 status, including redirects the connection did not follow, yields null
			// rather than an exception; ApiTask treats null as failure.
			if (code != HttpURLConnection.HTTP_OK) {
				LogUtil.logError(TAG, "POST " + baseUrl + " http " + code);
				return null;
			}
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream buffer = new ByteArrayOutputStream();
			byte[] b = new byte[4096];
			int n;
			while ((n = in.read(b)) != -1) {
				buffer.write(b, 0, n);
			}
			in.close();
			// Trimmed so surrounding whitespace does not reach the JSON parser.
			String res = new String(buffer.toByteArray(), "UTF-8").trim();
			LogUtil.debug(TAG, "RESPONSE " + res);
			LogBuffer.addEntry(res, true);
			return res;
		} finally {
			// Runs on every path, including early returns and exceptions.
			conn.disconnect();
		}
	}

	/**
	 * 下载文件到 targetFile，失败时重试
	 *
	 * @param targetFile 保存的文件
	 * @param url        下载地址
	 * @param timeout    超时（毫秒）
	 * @param retries    重试次数
	 * @param callback   回调（在当前线程调用）
	 */
	public static void download(File targetFile, String url, int timeout, int retries, DownloadCallback callback) {
		int httpCode = -1;
		String errorMsg = null;
		// The loop makes retries plus one attempts back to back: with 3 retries that is up to 4.
		for (int attempt = 0; attempt <= retries; attempt++) {
			HttpURLConnection conn = null;
			try {
				conn = (HttpURLConnection) new URL(url).openConnection();
				conn.setConnectTimeout(timeout);
				conn.setReadTimeout(timeout);
				conn.setRequestProperty("User-Agent", UserAgent.getUserAgent());
				httpCode = conn.getResponseCode();
				if (httpCode != HttpURLConnection.HTTP_OK) {
					errorMsg = "http " + httpCode;
					// 客户端错误不再重试
					if (httpCode >= 400 && httpCode < 500) {
						break;
					}
					continue;
				}
				// This is -1 when the server sends no length; progress is then reported as 0.
				long total = conn.getContentLength();
				File parent = targetFile.getParentFile();
				if (parent != null && !parent.exists()) {
					parent.mkdirs();
				}
				InputStream in = conn.getInputStream();
				// FileOutputStream truncates the file, so each attempt that reaches this point
				// rewrites it from the start.
				OutputStream out = new FileOutputStream(targetFile);
				byte[] b = new byte[8192];
				long current = 0;
				int lastProgress = -1;
				int n;
				try {
					while ((n = in.read(b)) != -1) {
						out.write(b, 0, n);
						current += n;
						// Progress is an integer percentage, for example 8192 of 200000 bytes
						// gives 4; a callback fires only when the value changes, so at most about
						// 101 times per attempt.
						int progress = total > 0 ? (int) (current * 100 / total) : 0;
						if (progress != lastProgress) {
							lastProgress = progress;
							callback.onProgress(0, current, total, progress);
						}
					}
				} finally {
					out.close();
					in.close();
				}
				callback.onSuccess(httpCode);
				return;
			} catch (IOException e) {
				// An IOException from connecting or reading leads to the next attempt; its message
				// becomes the error text.
				errorMsg = e.getMessage();
				LogUtil.logError(TAG, "DOWNLOAD " + url + " " + errorMsg);
			} finally {
				if (conn != null) {
					conn.disconnect();
				}
			}
		}
		// Reached only when every attempt failed; httpCode is the last status seen, or -1 when no
		// attempt got one.
		callback.onFailure(0, httpCode, errorMsg);
	}
}
