package com.melrerel.internal.analytics;

import com.melrerel.analytics.Event;

/**
 * The events waiting to be sent, oldest first.
 */
public interface EventQueue {
    /**
     * Appends at the tail. peek sees the event only after every event ahead of it is polled.
     */
    void add(Event event);

    /**
     * @return the oldest event, or null when there is none (or none loaded yet)
     */
    Event peek();

    /**
     * Removes the oldest event.
     */
    void poll();

    /**
     * Runs the listener once the stored events have loaded.
     */
    void setOnLoadListener(Runnable listener);
}
