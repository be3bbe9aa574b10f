/*
 * Holds one process-wide cached thread pool behind a lazily made singleton. Callers pass Runnables
 * to addTask and get no handle back.
 */
package com.lannerio.android.utils;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The app's worker pool. It grows as tasks come (a task may block for ever, as the class
 * databases' save queue does) and reuses idle threads.
 */
public class ThreadPoolManager {

	private static ThreadPoolManager instance;

	private final ExecutorService mPool = Executors.newCachedThreadPool();

	/**
	 * The method is synchronized, so two threads asking first still get one instance.
	 */
	public static synchronized ThreadPoolManager getInstance() {
		if (instance == null) {
			instance = new ThreadPoolManager();
		}
		return instance;
	}

	public void addTask(Runnable task) {
		// execute returns at once. The task runs on an idle pool thread, or on a new one if none
		// is idle.
		mPool.execute(task);
	}
}
