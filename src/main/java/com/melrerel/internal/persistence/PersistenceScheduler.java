package com.melrerel.internal.persistence;

/**
 * Routing both the save and the load of one key through here keeps them in send order.
 */
public interface PersistenceScheduler {
    /**
     * Runs the operation off the caller's thread. Operations with the same key run one at a time,
     * in the order sent.
     */
    void sendPersistenceMessage(String key, Runnable operation);
}
