/*
 * Provides one process-wide set of executors: a main-thread Handler, a single-thread scheduler and
 * a pool of four worker threads. All three are created together on the first getInstance call, and
 * nothing here shuts them down.
 */
package com.melrerel.internal.service;

import android.os.Handler;
import android.os.Looper;

import com.melrerel.internal.util.NamedThreadsFactory;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * Class which provides multiple executors for async work
 */
public class AppExecutors {

    private static volatile AppExecutors instance;
    private final static Object lock = new Object();
    private final Handler mainExecutor;
    private final ScheduledExecutorService scheduledExecutorService;
    private final ExecutorService parallelThreadExecutor;

    /**
     * Double-checked locking; the volatile field makes a fully built instance visible to threads
     * that skip the lock.
     */
    public static AppExecutors getInstance() {
        if (instance == null) {
            synchronized (lock) {
                if (instance == null) {
                    instance = new AppExecutors();
                }
            }
        }
        return instance;
    }

    private AppExecutors() {
        NamedThreadsFactory singleThreadFactory = new NamedThreadsFactory("single-thread");
        parallelThreadExecutor = Executors.newFixedThreadPool(4);
        mainExecutor = new Handler(Looper.getMainLooper());
        scheduledExecutorService = Executors.newSingleThreadScheduledExecutor(singleThreadFactory);
    }

    public ScheduledExecutorService getScheduledExecutorService() {
        return scheduledExecutorService;
    }

    public void runOnSingleThread(Runnable runnable) {
        // Zero-delay tasks run one at a time on the named thread, in submission order.
        scheduledExecutorService.schedule(runnable, 0L, TimeUnit.MILLISECONDS);
    }

    public void runOnParallelThread(Runnable runnable) {
        // Up to four tasks run at once; further tasks wait in the pool's queue.
        parallelThreadExecutor.execute(runnable);
    }

    public void runOnMainThread(Runnable runnable) {
        mainExecutor.post(runnable);
    }


}
