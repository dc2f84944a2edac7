package com.melrerel.internal.eventbus;

import android.os.Handler;
import android.os.Looper;

import com.melrerel.internal.logger.Logger;
import com.melrerel.internal.logger.LoggerFactory;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Every post is delivered later on the main looper, in the order posted, to the listeners
 * subscribed to its key when it is delivered. So a caller that sends a request and then subscribes
 * to its response key from the main thread (or from the network executor's thread) is always
 * subscribed before the response arrives.
 */
public class SimpleEventBus implements EventBus {
    private final Logger devLog = LoggerFactory.getDevLogger();
    private final Map<String, List<Subscription<?>>> subscriptions = new HashMap<>();
    /**
     * The handler is bound to the main looper, so every delivery runs on the main thread,
     * whichever thread posts.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * A listener is held once per key; subscribing it again to the same key changes nothing.
     */
    @Override
    public synchronized <T> void subscribe(EventListener<T> listener, String key, Class<T> type) {
        List<Subscription<?>> list = subscriptions.get(key);
        if (list == null) {
            list = new ArrayList<>();
            subscriptions.put(key, list);
        }
        for (Subscription<?> subscription : list) {
            // Listeners are compared by identity, not equals, so two equal but distinct listener
            // objects both subscribe.
            if (subscription.listener == listener) {
                return;
            }
        }
        // The type given when the same listener subscribes again is ignored, because the first
        // subscription stays.
        list.add(new Subscription<>(listener, type));
    }

    @Override
    public synchronized void unsubscribe(EventListener<?> listener, String key) {
        List<Subscription<?>> list = subscriptions.get(key);
        if (list == null) {
            return;
        }
        Iterator<Subscription<?>> iterator = list.iterator();
        while (iterator.hasNext()) {
            if (iterator.next().listener == listener) {
                iterator.remove();
            }
        }
        // Empty lists are removed, so a key with no listeners leaves no entry in the map.
        if (list.isEmpty()) {
            subscriptions.remove(key);
        }
    }

    @Override
    public void postEvent(final String key, final Object value) {
        // Posting takes no lock; only the subscriber lookup at delivery time does.
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                // This loop runs over a copy, so a listener that unsubscribes during it still gets
                // this value.
                for (Subscription<?> subscription : getSubscriptions(key)) {
                    subscription.deliver(key, value);
                }
            }
        });
    }

    @Override
    public void postException(final String key, final Exception e) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                for (Subscription<?> subscription : getSubscriptions(key)) {
                    // Exceptions go to every listener of the key, whatever type it subscribed
                    // with.
                    subscription.listener.onException(key, e);
                }
            }
        });
    }

    /**
     * A copy, so listeners may subscribe or unsubscribe while it is delivered.
     */
    private synchronized List<Subscription<?>> getSubscriptions(String key) {
        List<Subscription<?>> list = subscriptions.get(key);
        if (list == null) {
            return Collections.emptyList();
        }
        return new ArrayList<>(list);
    }

    private class Subscription<T> {
        private final EventListener<T> listener;
        private final Class<T> type;

        Subscription(EventListener<T> listener, Class<T> type) {
            this.listener = listener;
            this.type = type;
        }

        void deliver(String key, Object value) {
            // A null value is delivered; a value of another type is not.
            if (value != null && !type.isInstance(value)) {
                devLog.w("Event for", key, "has type", value.getClass().getName(), "not", type.getName());
                return;
            }
            // type.cast of null returns null, so listeners must accept a null value.
            listener.onEvent(key, type.cast(value));
        }
    }
}
