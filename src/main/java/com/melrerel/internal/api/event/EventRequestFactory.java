/*
 * Chooses a request factory by event name and lets it build the request. Activation and
 * deactivation names get their dedicated factories, and every other name falls through to
 * DecisionRequestFactory.
 */
package com.melrerel.internal.api.event;

import com.melrerel.analytics.Event;
import com.melrerel.internal.api.MelrerelApiNetworkBaseRequestFactory;
import com.melrerel.internal.network.NetworkRequest;
import com.melrerel.internal.network.request.NetworkRequestFactory;

public class EventRequestFactory extends MelrerelApiNetworkBaseRequestFactory<Event> {
    /**
     * These copies of the constructor arguments are used to build a fresh sub-factory on every
     * call.
     */
    private final String baseUrl;
    private final String sdkKey;
    private final String deviceId;

    public EventRequestFactory(String baseUrl, String sdkKey, String deviceId) {
        super(baseUrl, sdkKey, deviceId);
        this.baseUrl = baseUrl;
        this.sdkKey = sdkKey;
        this.deviceId = deviceId;
    }

    @Override
    public NetworkRequest createNetworkRequest(Event event) {
        // Switching on a null event name throws NullPointerException.
        NetworkRequestFactory<Event> factory = getRequestFactoryForName(event.name);
        return factory.createNetworkRequest(event);
    }

    private NetworkRequestFactory<Event> getRequestFactoryForName(String eventName) {
        NetworkRequestFactory<Event> factory;
        switch (eventName) {
            case InternalEventFactory.ACTIVATION_EVENT:
                factory = new ActivationRequestFactory(baseUrl, sdkKey, deviceId);
                break;
            case InternalEventFactory.DEACTIVATION_EVENT:
                factory = new DeActivationRequestFactory(baseUrl, sdkKey, deviceId);
                break;
            // Custom event names, and any name other than the two internal constants, are handled
            // by DecisionRequestFactory.
            default:
                factory = new DecisionRequestFactory(baseUrl, sdkKey, deviceId);
        }
        return factory;
    }
}
