/*
 * Immutable retry settings; DownloadQueue passes timeout and maxRetries to HttpClient2.download.
 */
package com.elravo.king.framework.download;

/**
 * 下载重试策略
 */
public class RetryPolicy {

	/** 超时（毫秒） */
	public final int timeout;
	/** 重试次数 */
	public final int maxRetries;
	/** 每次重试超时的增长倍数 */
	public final float backoffMultiplier;

	public RetryPolicy(int timeout, int maxRetries, float backoffMultiplier) {
		this.timeout = timeout;
		this.maxRetries = maxRetries;
		this.backoffMultiplier = backoffMultiplier;
	}
}
