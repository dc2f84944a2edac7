/*
 * Connects an event queue to the network manager through the event bus. Lifecycle events and
 * regained connectivity both lead to sendNext, which sends the head of the queue and subscribes
 * onResponse under that request's key. The sending flag, guarded by this engine's lock, keeps at
 * most one queued request in flight, so events leave in order; each response handler clears it
 * before deciding whether the head is removed. The constructor also hooks the queue's load
 * listener, so stored events are sent once the queue has loaded.
 */
package com.melrerel.internal.analytics;

import com.melrerel.analytics.Event;
import com.melrerel.internal.api.command.Statistic;
import com.melrerel.internal.api.model.PushEvent;
import com.melrerel.internal.eventbus.EventBus;
import com.melrerel.internal.eventbus.EventListener;
import com.melrerel.internal.lifecycle.SdkLifecycleManager;
import com.melrerel.internal.logger.Logger;
import com.melrerel.internal.logger.LoggerFactory;
import com.melrerel.internal.network.NetworkConnectivityListener;
import com.melrerel.internal.network.NetworkManager;
import com.melrerel.internal.network.NetworkRequest;
import com.melrerel.internal.network.NetworkResponse;
import com.melrerel.internal.network.exception.BadRequestException;
import com.melrerel.internal.network.exception.NoNetworkException;
import com.melrerel.internal.network.request.NetworkRequestFactoryProducer;

import javax.net.ssl.SSLSocketFactory;

/**
 * Queues the lifecycle events posted by SdkLifecycleManager and sends them one at a time, oldest
 * first. An event leaves the queue once the server has taken it, or when the server rejects it as
 * a bad request. Any other failure (after the network manager's own retries) leaves it at the head,
 * to be sent again when the network comes back or the next event arrives. Push statistics are sent straight away and not queued.
 */
public class SimpleAnalyticsEngine implements Analytics {

    private final Logger devLog = LoggerFactory.getDevLogger();
    private final EventQueue eventQueue;
    private final NetworkManager networkManager;
    private final EventBus eventBus;
    private final NetworkRequestFactoryProducer requestProducer;
    private final SSLSocketFactory sslSocketFactory;
    /**
     * Guarded by this engine's lock. It is true from a successful sendRequest until a response
     * handler clears it.
     */
    private boolean sending;

    private final EventListener<Event> onLifecycleEvent = new EventListener<Event>() {
        @Override
        public void onEvent(String key, Event event) {
            eventQueue.add(event);
            // If a request is already in flight, sendNext returns at once and the new event waits
            // until the response handler calls sendNext again.
            sendNext();
        }

        @Override
        public void onException(String key, Exception e) {
        }
    };

    private final EventListener<Boolean> onConnectivity = new EventListener<Boolean>() {
        @Override
        public void onEvent(String key, Boolean available) {
            // Boolean.TRUE.equals treats a null payload as no connectivity.
            if (Boolean.TRUE.equals(available)) {
                sendNext();
            }
        }

        @Override
        public void onException(String key, Exception e) {
        }
    };

    private final EventListener<NetworkResponse> onResponse = new EventListener<NetworkResponse>() {
        @Override
        public void onEvent(String key, NetworkResponse response) {
            // One listener instance serves every request, so it is unsubscribed from the finished
            // request's key and subscribed again under the next request's key by sendNext.
            eventBus.unsubscribe(this, key);
            // The head is removed before sending is cleared; in the other order a concurrent
            // sendNext could peek the same event and send it twice.
            eventQueue.poll();
            synchronized (SimpleAnalyticsEngine.this) {
                sending = false;
            }
            sendNext();
        }

        @Override
        public void onException(String key, Exception e) {
            eventBus.unsubscribe(this, key);
            devLog.e(e, "Sending event failed");
            synchronized (SimpleAnalyticsEngine.this) {
                sending = false;
            }
            // A rejected event is dropped so it cannot hold up the queue. For any other failure
            // the event stays at the head with sending cleared, and the next lifecycle event or
            // returning connectivity sends it again.
            if (e instanceof BadRequestException) {
                eventQueue.poll();
                sendNext();
            }
        }
    };

    public SimpleAnalyticsEngine(EventQueue eventQueue, NetworkManager networkManager, EventBus eventBus,
                                 NetworkRequestFactoryProducer requestProducer, SSLSocketFactory sslSocketFactory) {
        this.eventQueue = eventQueue;
        this.networkManager = networkManager;
        this.eventBus = eventBus;
        this.requestProducer = requestProducer;
        this.sslSocketFactory = sslSocketFactory;
        eventBus.subscribe(onLifecycleEvent, SdkLifecycleManager.EVENT_KEY, Event.class);
        eventBus.subscribe(onConnectivity, NetworkConnectivityListener.NETWORK_CONNECTIVITY_EVENT_KEY, Boolean.class);
        eventQueue.setOnLoadListener(new Runnable() {
            @Override
            public void run() {
                sendNext();
            }
        });
    }

    /**
     * Synchronized, so checking and setting sending cannot interleave with the handlers clearing
     * it.
     */
    private synchronized void sendNext() {
        if (sending) {
            return;
        }
        Event event = eventQueue.peek();
        // peek returns null when nothing is queued or the queue has not loaded yet; in the second
        // case the load listener set in the constructor calls this again.
        if (event == null) {
            return;
        }
        // The request factory is chosen from the event itself, so different event names can
        // produce different requests.
        NetworkRequest request = requestProducer.getNetworkRequestFactory(event).createNetworkRequest(event);
        try {
            long requestId = networkManager.sendRequest(request, null, sslSocketFactory);
            // sending is set only after sendRequest returns. If it throws NoNetworkException the
            // flag stays false, so a later connectivity event can try again.
            sending = true;
            eventBus.subscribe(onResponse, NetworkManager.EventKeyBuilder.getKey(requestId), NetworkResponse.class);
        } catch (NoNetworkException e) {
            // The event is not polled and remains at the head for the next attempt.
            devLog.d("No network, event stays queued", event.name);
        }
    }

    @Override
    public void reportPushEvent(PushEvent pushEvent) {
        // Push statistics bypass the queue and the sending flag, and no response listener is
        // subscribed. With no network the statistic is only logged and is not kept for later.
        Statistic statistic = new Statistic(pushEvent);
        NetworkRequest request = requestProducer.getNetworkRequestFactory(statistic).createNetworkRequest(statistic);
        try {
            networkManager.sendRequest(request, null, sslSocketFactory);
        } catch (NoNetworkException e) {
            devLog.e(e, "No network, push event not sent");
        }
    }
}
