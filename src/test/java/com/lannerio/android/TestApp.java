/*
 * Starts the school-server replacement and swaps the app's worker pool for one that counts its
 * work, in a static block that runs once per process before any app exists. Each app's onCreate
 * first calls awaitWork, which polls that count and the AsyncTask executor until both are idle or
 * 60 seconds pass. It then logs out the previous test's app and clears the LocalBroadcastManager
 * singleton before the real startup, so every test starts from a fresh account context and
 * broadcast registry.
 */
package com.lannerio.android;

import android.os.AsyncTask;
import android.support.v4.content.LocalBroadcastManager;

import com.lannerio.android.utils.ThreadPoolManager;

import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import org.robolectric.util.ReflectionHelpers;

/**
 * The app as the tests and the start run it (robolectric.properties names it): App itself, once
 * the school-server replacement runs. Config reads the replacement's host when the app first
 * uses it, so the replacement starts here, before any test of any kind creates the app.
 */
public class TestApp extends App {
    /** The app's pool tasks queued or running, but the class databases' save queue, which runs for ever. */
    private static final AtomicInteger POOL_WORK = new AtomicInteger();

    static {
        AppTest.server();
        // the app's worker pool, as ThreadPoolManager makes it, counting the work it is given
        ReflectionHelpers.setField(ThreadPoolManager.getInstance(), "mPool", new ThreadPoolExecutor(0,
                Integer.MAX_VALUE, 60, TimeUnit.SECONDS, new SynchronousQueue<Runnable>()) {
            // Core size 0 with a SynchronousQueue hands each task straight to an idle or new
            // thread, with idle threads dropped after 60 s, so no task waits behind the save
            // queue's endless one.
            @Override
            public void execute(Runnable task) {
                // The check matches the simple class name only, so a class called BatchInsertTask
                // in any package stays out of the count.
                if (task.getClass().getSimpleName().equals("BatchInsertTask")) {
                    super.execute(task);
                    return;
                }
                // The count goes up before the hand-off, so awaitWork never sees zero while a task
                // is submitted but not yet started.
                POOL_WORK.incrementAndGet();
                super.execute(() -> {
                    try {
                        task.run();
                    } finally {
                        POOL_WORK.decrementAndGet();
                    }
                });
            }
        });
    }

    /**
     * Waits until the work that a test set going on the app's pool and in AsyncTasks (uploads,
     * reply parsing, refreshes) has ended, so that none of it reaches the next test's app.
     */
    static void awaitWork() {
        ThreadPoolExecutor tasks = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        long end = System.currentTimeMillis() + 60_000;
        // Both the active count and the queue are checked, because a queued AsyncTask is not yet
        // active.
        while (POOL_WORK.get() > 0 || tasks.getActiveCount() > 0 || !tasks.getQueue().isEmpty()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("the app's work did not end: " + POOL_WORK.get() + " pool tasks, "
                        + tasks.getActiveCount() + " AsyncTasks");
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    @Override
    public void onCreate() {
        // One process runs all the tests: the app of an earlier test is logged out, as the app
        // logs out, so that this one builds its own AppContext, and its broadcast registry (with
        // the receivers and broadcasts it left) goes with it. Its work ends first.
        awaitWork();
        // Null only for the first app in the process, which has no earlier login to undo.
        if (AppContext.getInstance() != null) {
            AppContext.getInstance().mAccountManager.LoginOut();
            AppContext.getInstance().loginOut();
        }
        // This runs before super.onCreate, so the new app's receivers register with a new
        // LocalBroadcastManager.
        ReflectionHelpers.setStaticField(LocalBroadcastManager.class, "mInstance", null);
        super.onCreate();
        // the crash reporter ends the process on an uncaught exception; here the test fails instead
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> AppTest.UNCAUGHT.add(e));
    }
}
