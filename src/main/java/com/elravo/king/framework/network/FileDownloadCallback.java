/*
 * Receives the downloaded file after FileDownloadRequest completes successfully.
 */
package com.elravo.king.framework.network;

import java.io.File;

/**
 * 文件下载完成回调（在UI线程调用）
 */
public interface FileDownloadCallback {

	void onFileDownloaded(File file);
}
