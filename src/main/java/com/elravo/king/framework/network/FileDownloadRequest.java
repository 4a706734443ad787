/*
 * Downloads one file on a worker thread for an activity. It signals the activity through
 * sendEmptyMessage before and after the download. On success the callback is posted to the given
 * handler; on failure only messages are sent and the callback is never called.
 * HttpClient2.download gets a 30 second timeout and 3 retries, and progress reports are ignored.
 */
package com.elravo.king.framework.network;

import android.os.Handler;

import com.elravo.king.framework.app.BaseActivity;
import com.elravo.king.framework.callback.DownloadCallback;

import java.io.File;

/**
 * 文件下载线程：下载完成后在 handler 所在线程回调 FileDownloadCallback
 */
public class FileDownloadRequest implements Runnable {

	private final BaseActivity activity;
	private final Handler handler;
	private final File targetFile;
	private final String url;
	private final boolean showLoading;
	private final boolean showError;
	private final FileDownloadCallback callback;

	public FileDownloadRequest(BaseActivity activity, Handler handler, File targetFile, String url,
							   boolean showLoading, boolean showError, FileDownloadCallback callback) {
		this.activity = activity;
		this.handler = handler;
		this.targetFile = targetFile;
		this.url = url;
		this.showLoading = showLoading;
		this.showError = showError;
		this.callback = callback;
	}

	@Override
	public void run() {
		if (showLoading) {
			// Message 1 is sent before the download and message 2 after it, only when showLoading
			// is set; both outcomes send 2, so the pair always matches.
			activity.sendEmptyMessage(1);
		}
		HttpClient2.download(targetFile, url, 30 * 1000, 3, new DownloadCallback() {
			@Override
			public void onSuccess(int statusCode) {
				if (showLoading) {
					activity.sendEmptyMessage(2);
				}
				// HttpClient2.download calls back on this worker thread, so posting moves
				// onFileDownloaded to the handler's thread.
				handler.post(new Runnable() {
					@Override
					public void run() {
						callback.onFileDownloaded(targetFile);
					}
				});
			}

			@Override
			public void onFailure(int state, int httpCode, String errorMsg) {
				if (showLoading) {
					activity.sendEmptyMessage(2);
				}
				// The error message is sent only on request; either way callback is not called on
				// failure.
				if (showError) {
					// 网络连接失败提示
					activity.sendEmptyMessage(5);
				}
			}

			@Override
			public void onProgress(int state, long currentData, long totalData, int progress) {
			}
		});
	}
}
