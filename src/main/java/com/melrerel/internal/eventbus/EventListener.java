/*
 * Receives a key's posted values in onEvent and its failures in onException.
 */
package com.melrerel.internal.eventbus;

public interface EventListener<T> {
    void onEvent(String key, T value);

    void onException(String key, Exception e);
}
