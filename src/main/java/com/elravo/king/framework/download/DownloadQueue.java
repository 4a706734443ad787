/*
 * Runs download requests on a fixed-size thread pool whose waiting queue is ordered by priority.
 * add gives each request an increasing number, wraps it in a Task and submits it. A Task downloads
 * through HttpClient2.download using the request's retry policy and passes progress and the result
 * to the request's callback, tagged with that number. The counter is static, so numbers are unique
 * across every DownloadQueue instance.
 */
package com.elravo.king.framework.download;

import com.elravo.king.framework.callback.DownloadCallback;
import com.elravo.king.framework.network.HttpClient2;

import java.io.File;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.PriorityBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 下载队列：按优先级在线程池中执行 DownloadRequest
 */
public class DownloadQueue {

	/**
	 * Shared by every queue, so download numbers are never reused within the process.
	 */
	private static final AtomicInteger ids = new AtomicInteger();
	private final ExecutorService executor;

	public DownloadQueue(int threadPoolSize) {
		// Core and maximum size are equal, so extra requests wait in the priority queue; allowing
		// core threads to time out lets idle threads end after 60 seconds.
		executor = new ThreadPoolExecutor(threadPoolSize, threadPoolSize, 60L, TimeUnit.SECONDS,
				new PriorityBlockingQueue<Runnable>());
		((ThreadPoolExecutor) executor).allowCoreThreadTimeOut(true);
	}

	/**
	 * 加入队列
	 *
	 * @return 下载编号
	 */
	public int add(final DownloadRequest request) {
		final int id = ids.incrementAndGet();
		executor.execute(new Task(request, id));
		return id;
	}

	/**
	 * Tasks are passed to execute directly, so the PriorityBlockingQueue can order them by this
	 * compareTo.
	 */
	private static class Task implements Runnable, Comparable<Task> {
		private final DownloadRequest request;
		private final int id;

		Task(DownloadRequest request, int id) {
			this.request = request;
			this.id = id;
		}

		@Override
		public int compareTo(Task other) {
			// Reversed subtraction puts a higher priority first, so HIGH (ordinal 2) runs before
			// LOW (ordinal 0).
			int c = other.request.priority.ordinal() - request.priority.ordinal();
			// With equal priority the smaller number sorts first, so requests run in the order
			// they were added.
			return c != 0 ? c : id - other.id;
		}

		@Override
		public void run() {
			final DownloadCallback callback = request.callback;
			// Requires setDestination to have been called; a null destination fails here on the
			// pool thread.
			File target = new File(request.destination.getPath());
			HttpClient2.download(target, request.uri.toString(), request.retryPolicy.timeout,
					request.retryPolicy.maxRetries, new DownloadCallback() {
						@Override
						public void onSuccess(int statusCode) {
							// Every callback receives the download number from add as its first
							// argument in place of the value HttpClient2 passed.
							if (callback != null) callback.onSuccess(id);
						}

						@Override
						public void onFailure(int state, int httpCode, String errorMsg) {
							if (callback != null) callback.onFailure(id, httpCode, errorMsg);
						}

						@Override
						public void onProgress(int state, long currentData, long totalData, int progress) {
							if (callback != null) callback.onProgress(id, currentData, totalData, progress);
						}
					});
		}
	}
}
