package com.melrerel.internal.api.event;

import com.melrerel.analytics.Event;
import com.melrerel.internal.api.MelrerelApiNetworkBaseRequestFactory;
import com.melrerel.internal.network.NetworkRequest;

import org.json.JSONObject;

/**
 * Builds the request for any other event: the event attributes under the event name as action
 * key.
 */
public class DecisionRequestFactory extends MelrerelApiNetworkBaseRequestFactory<Event> {

    public DecisionRequestFactory(String baseUrl, String sdkKey, String deviceId) {
        super(baseUrl, sdkKey, deviceId);
    }

    @Override
    public NetworkRequest createNetworkRequest(Event event) {
        // The event name itself becomes the action key; activation events use "activation"
        // instead.
        return create(event.name, new JSONObject(event.attributes), event);
    }
}
