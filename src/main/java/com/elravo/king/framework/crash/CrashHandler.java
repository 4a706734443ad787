/*
 * Installed as a thread's uncaught-exception handler, it logs the failure and reports it to the
 * API endpoint as a JSON-RPC request sent from a background thread. It then waits briefly and ends
 * the process. The static flag means only the first crash in the process is reported, even when
 * several threads fail. Reporting is skipped entirely when the framework config turns crash
 * reports off.
 */
package com.elravo.king.framework.crash;

import android.content.Context;

import com.elravo.ifa.app.standard.AppConfig;
import com.elravo.king.framework.log.LogUtil;
import com.elravo.king.framework.network.HttpClient2;
import com.elravo.king.framework.util.JsonRpc;

import java.util.HashMap;

public class CrashHandler implements Thread.UncaughtExceptionHandler {

	private Context context = null;
	private static Boolean crashing = false;

	public CrashHandler(Context ctx) {
		this.context = ctx;
		defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
	}

	// 系统默认的UncaughtException处理类
	private Thread.UncaughtExceptionHandler defaultHandler;

	/**
	 * 上传错误信息到服务器。
	 */
	private void reportCrash(Throwable ex) {
		if (!com.elravo.king.framework.config.AppConfig.crashReportEnabled) {
			return;
		}

		// Builds text of the form "message;frame;frame;...". Each frame is also echoed to the
		// debug log. A null message shows up as "null".
		StringBuffer sb = new StringBuffer();
		sb.append(ex.getMessage()); // 先放异常信息。
		sb.append(";");

		for (StackTraceElement t : ex.getStackTrace()) { // 集合遍历
			sb.append(t.toString()).append(";");
			LogUtil.printLine(t.toString());
		}

		HashMap<String, String> rpcReqParams = new HashMap<String, String>(1);
		rpcReqParams.put("abnormal", sb.toString());

		// Wrapped as JSON-RPC method "etc.abnormal" with id "1" and a single "abnormal" parameter
		// holding the joined text.
		String sRpcReq = JsonRpc.buildRequest("1", "etc.abnormal", rpcReqParams);
		ReportTask reportTask = new ReportTask(sRpcReq);
		// Sending from a separate thread keeps network I/O off the crashing thread. Failures of
		// the post are only printed.
		new Thread(reportTask).start();
	}

	private class ReportTask implements Runnable {

		private String report;

		public ReportTask(String rpt) {
			this.report = rpt;
		}

		@Override
		public void run() {
			try {
				HttpClient2.post(AppConfig.apiBaseUrl, this.report, "");
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		LogUtil.printLine("exception:" + ex.getMessage());

		// 过滤重复上传
		synchronized (crashing) {
			if (!crashing) {
				crashing = true;
				// 上传异常到服务器
				reportCrash(ex);
			}
		}

		try {
			// The 1.5 second pause gives the report thread time to send before killProcess and
			// exit end the app.
			Thread.sleep(1500);
		} catch (InterruptedException e1) {
		}

		android.os.Process.killProcess(android.os.Process.myPid());
		System.exit(0);
	}

}
