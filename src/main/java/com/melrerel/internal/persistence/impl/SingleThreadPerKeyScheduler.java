/*
 * Runs persistence operations on one single-thread executor per key. Operations for the same key
 * run one at a time in submission order, while different keys can run in parallel.
 */
package com.melrerel.internal.persistence.impl;

import com.melrerel.internal.persistence.PersistenceScheduler;
import com.melrerel.internal.util.PrefixNamedThreadsFactory;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class SingleThreadPerKeyScheduler implements PersistenceScheduler {

    protected Map<String, ExecutorService> executorMap;

    public SingleThreadPerKeyScheduler() {
        executorMap = new ConcurrentHashMap<String, ExecutorService>();
    }

    @Override
    public void sendPersistenceMessage(String key, Runnable operation) {
        getExecutor(key).submit(operation);
    }

    /**
     * synchronized so that two first calls for the same key cannot each create an executor; once
     * created, executors stay in the map.
     */
    private synchronized ExecutorService getExecutor(String key) {
        ExecutorService executorService = executorMap.get(key);
        if (executorService == null) {
            executorService = Executors
                    .newSingleThreadExecutor(new PrefixNamedThreadsFactory(
                            "Persistence"));
            executorMap.put(key, executorService);
        }
        return executorService;
    }

}
