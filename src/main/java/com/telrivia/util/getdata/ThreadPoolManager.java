/*
 * Runs network-request tasks on one shared fixed thread pool, reached through a lazily created
 * singleton.
 */
package com.telrivia.util.getdata;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 网络请求的线程池
 */
public class ThreadPoolManager {
	private static ThreadPoolManager manager;
	/**
	 * With five threads, a sixth task waits in the queue until one of them finishes.
	 */
	private final ExecutorService pool = Executors.newFixedThreadPool(5);

	public static synchronized ThreadPoolManager getInstance() {
		if (manager == null) {
			manager = new ThreadPoolManager();
		}
		return manager;
	}

	public void execute(Runnable runnable) {
		pool.execute(runnable);
	}
}
