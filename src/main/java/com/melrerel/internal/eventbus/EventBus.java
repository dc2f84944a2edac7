package com.melrerel.internal.eventbus;

/**
 * Delivers values and exceptions posted under a key to the listeners subscribed to that key.
 */
public interface EventBus {
    <T> void subscribe(EventListener<T> listener, String key, Class<T> type);

    /**
     * Does nothing when the listener is not subscribed to the key.
     */
    void unsubscribe(EventListener<?> listener, String key);

    /**
     * In SimpleEventBus this is delivered later on the main looper, so the call does not wait for
     * listeners.
     */
    void postEvent(String key, Object value);

    void postException(String key, Exception e);
}
