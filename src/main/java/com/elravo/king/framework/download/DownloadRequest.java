/*
 * Describes a single download, built with chained setters and read directly by DownloadQueue
 * through package-private fields.
 */
package com.elravo.king.framework.download;

import android.net.Uri;

import com.elravo.king.framework.callback.DownloadCallback;

/**
 * 下载请求
 */
public class DownloadRequest {

	public enum Priority {
		LOW, NORMAL, HIGH
	}

	Uri uri;
	/**
	 * Local file location; it must be set before the request is queued.
	 */
	Uri destination;
	/**
	 * Default: a 30 second timeout and 3 retries, so up to 4 attempts.
	 */
	RetryPolicy retryPolicy = new RetryPolicy(30 * 1000, 3, 1.0f);
	/**
	 * Ties between equal priorities are broken by order of submission.
	 */
	Priority priority = Priority.NORMAL;
	DownloadCallback callback;

	public DownloadRequest(Uri uri) {
		this.uri = uri;
	}

	public DownloadRequest setDestination(Uri destination) {
		this.destination = destination;
		return this;
	}

	public DownloadRequest setRetryPolicy(RetryPolicy retryPolicy) {
		this.retryPolicy = retryPolicy;
		return this;
	}

	public DownloadRequest setPriority(Priority priority) {
		this.priority = priority;
		return this;
	}

	public DownloadRequest setCallback(DownloadCallback callback) {
		this.callback = callback;
		return this;
	}
}
