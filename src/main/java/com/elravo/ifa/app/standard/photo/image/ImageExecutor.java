/*
 * Runs image work on one shared static pool of five threads. Tasks beyond five wait in the pool's
 * queue until a thread is free.
 */
package com.elravo.ifa.app.standard.photo.image;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ImageExecutor {


	static ExecutorService threadPool = Executors.newFixedThreadPool(5);



	public static synchronized void execute(Runnable runnable) {
		threadPool.execute(runnable);
	}

	

}
