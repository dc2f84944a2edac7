package com.melrerel.internal.api.event;

import com.melrerel.analytics.Event;
import com.melrerel.internal.api.MelrerelApiNetworkBaseRequestFactory;
import com.melrerel.internal.network.NetworkRequest;

import org.json.JSONObject;

/**
 * Builds the request for activation events: the event attributes under the "activation" action
 * key, without the "timeSpent" a deactivation carries.
 */
public class ActivationRequestFactory extends MelrerelApiNetworkBaseRequestFactory<Event> {
    private static final String ACTIVATION_ACTION_KEY = "activation";

    public ActivationRequestFactory(String baseUrl, String sdkKey, String deviceId) {
        super(baseUrl, sdkKey, deviceId);
    }

    @Override
    public NetworkRequest createNetworkRequest(Event event) {
        // The action key is fixed, so the event name is not used here, unlike in
        // DecisionRequestFactory.
        return create(ACTIVATION_ACTION_KEY, new JSONObject(event.attributes), event);
    }
}
