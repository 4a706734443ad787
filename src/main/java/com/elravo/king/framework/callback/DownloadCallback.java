package com.elravo.king.framework.callback;

/**
 * 文件下载回调
 */
public interface DownloadCallback {

	/**
	 * 下载完成
	 *
	 * @param statusCode HTTP状态码
	 */
	void onSuccess(int statusCode);

	/**
	 * 下载失败
	 *
	 * @param state    下载标识
	 * @param httpCode HTTP状态码（连接失败为-1）
	 * @param errorMsg 错误信息
	 */
	void onFailure(int state, int httpCode, String errorMsg);

	/**
	 * 下载进度
	 *
	 * @param state       下载标识
	 * @param currentData 已下载字节数
	 * @param totalData   总字节数（未知为-1）
	 * @param progress    百分比
	 */
	void onProgress(int state, long currentData, long totalData, int progress);
}
