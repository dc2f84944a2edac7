/*
 * Sends a Register request for a device and reports the result through a Callback. register stores
 * the device and callback, and tryRegister builds the request and sends it. The response comes
 * back on the event bus under a label derived from the send result. If sending throws
 * NoNetworkException, it subscribes to connectivity events, retries on the next connected event,
 * and also checks availability once straight away.
 */
package com.melrerel.internal.device;

import com.melrerel.internal.api.command.Register;
import com.melrerel.internal.eventbus.EventBus;
import com.melrerel.internal.eventbus.EventListener;
import com.melrerel.internal.logger.Logger;
import com.melrerel.internal.logger.LoggerFactory;
import com.melrerel.internal.model.Device;
import com.melrerel.internal.network.NetworkConnectivityListener;
import com.melrerel.internal.network.NetworkManager;
import com.melrerel.internal.network.NetworkRequest;
import com.melrerel.internal.network.NetworkResponse;
import com.melrerel.internal.network.exception.NoNetworkException;
import com.melrerel.internal.network.request.NetworkRequestFactoryProducer;

import javax.net.ssl.SSLSocketFactory;

public class RegistrationProcessor {
    private final Logger log = LoggerFactory.getLogger();
    private final Logger devLog = LoggerFactory.getDevLogger();
    private final EventBus eventBus;
    private final NetworkManager networkManager;
    private final NetworkRequestFactoryProducer networkRequestProducer;
    private final SSLSocketFactory sslSocketFactory;

    /**
     * Replaced on each register call and read again by every retry, so only the latest device is
     * sent and only the latest callback is told.
     */
    private Device device;
    private Callback callback;
    private final EventListener<NetworkResponse> onRequestSuccess = new EventListener<NetworkResponse>() {
        @Override
        public void onEvent(String eventLabel, NetworkResponse response) {
            // Unsubscribes before calling back, so each request label is handled once.
            eventBus.unsubscribe(this, eventLabel);
            if (callback != null) {
                callback.onSuccess(response);
            }
        }
        @Override
        public void onException(String eventLabel, Exception e) {
            eventBus.unsubscribe(this, eventLabel);
            log.d("Registration failed", e.getMessage());
            devLog.e(e, "Registration failed");
            if (callback != null) {
                callback.onFail(e);
            }
        }
    };
    private final EventListener<Boolean> onNetworkListener = new EventListener<Boolean>() {
        @Override public void onEvent(String eventLabel, Boolean event) {
            boolean isNetworkConnected = event;

            // Disconnected events are ignored; the subscription stays until a send succeeds.
            if (isNetworkConnected) {
                tryRegister();
            }
        }
        @Override
        public void onException(String eventLabel, Exception exception) {
            devLog.e(exception, new Object[0]);
        }
    };

    public RegistrationProcessor(EventBus eventBus, NetworkManager networkManager, NetworkRequestFactoryProducer networkRequestProducer, SSLSocketFactory sslSocketFactory) {

        this.networkManager = networkManager;
        this.networkRequestProducer = networkRequestProducer;
        this.eventBus = eventBus;
        this.sslSocketFactory = sslSocketFactory;
    }

    void register(Device device, Callback callback) {
        this.device = device;
        this.callback = callback;
        tryRegister();
    }

    private void tryRegister() {
        Register command = new Register(device);
        NetworkRequest request = networkRequestProducer.getNetworkRequestFactory(command).createNetworkRequest(command);

        try {
            sendRequest(request);
            // Reached only when sendRequest did not throw, which ends any connectivity
            // subscription left by an earlier failure.
            stopListenToNetwork();
        } catch (NoNetworkException e) {
            devLog.d(e, new Object[0]);
            eventBus.subscribe(onNetworkListener, NetworkConnectivityListener.NETWORK_CONNECTIVITY_EVENT_KEY, Boolean.class);
            // Checking after subscribing covers a network that came back between the failed send
            // and the subscription.
            doubleCheckConnectivity();
        }
    }

    private void doubleCheckConnectivity() {
        if (networkManager.isNetworkAvailable()) {
            tryRegister();
        }
    }

    private void sendRequest(NetworkRequest request) throws NoNetworkException {
        String eventLabel = NetworkManager.EventKeyBuilder.getKey(networkManager.sendRequest(request, null, sslSocketFactory));
        // Both success and failure of this request reach onRequestSuccess under this label.
        eventBus.subscribe(onRequestSuccess, eventLabel, NetworkResponse.class);
    }

    private void stopListenToNetwork() {
        eventBus.unsubscribe(onNetworkListener, NetworkConnectivityListener.NETWORK_CONNECTIVITY_EVENT_KEY);
    }

    /**
     * For each request, onSuccess receives the raw response or onFail receives the exception
     * posted under the request's label.
     */
    interface Callback {
        void onSuccess(NetworkResponse response);
        void onFail(Exception e);
    }
}
