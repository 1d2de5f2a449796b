/*
 * Runs submitted tasks in the background on one static pool of 15 threads, shared by every caller
 * in the process.
 */
package com.telrivia.picture;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class GLRequestExecutor {

	private static ExecutorService threadPool = Executors
			.newFixedThreadPool(15);
	
    private static final int THREAD_NUMBER = 15;
    
    /**
     * Queues the command and returns at once; with all 15 threads busy, it waits in the pool's
     * queue.
     */
    public static void doAsync(final Runnable command) {
        threadPool.execute(command);
    }
}
