/*
 * Builds the network request for a deactivation event. The session length attribute is read from
 * the event, raised to a floor of 2, and put as a string under timeSpent in a new JSON object.
 * That object goes to the inherited create together with the activation action key and the event
 * itself.
 */
package com.melrerel.internal.api.event;

import com.melrerel.analytics.Event;
import com.melrerel.internal.api.MelrerelApiNetworkBaseRequestFactory;
import com.melrerel.internal.logger.Logger;
import com.melrerel.internal.logger.LoggerFactory;
import com.melrerel.internal.network.NetworkRequest;

import org.json.JSONException;
import org.json.JSONObject;

public class DeActivationRequestFactory extends MelrerelApiNetworkBaseRequestFactory<Event> {
    private static final String ACTIVATION_ACTION_KEY = "activation";
    private static final String SESSION_LENGTH_REQUEST_ATTRIBUTE = "timeSpent";
    /**
     * Floor for the reported session length; any smaller or missing value is replaced by this
     * number before sending.
     */
    private static final Integer MINIMAL_SESSION_TIME_SERVER_CONSIDER_AS_DEACTIVATION = 2;
    private Logger devLog = LoggerFactory.getDevLogger();

    public DeActivationRequestFactory(String baseUrl, String sdkKey, String deviceId) {
        super(baseUrl, sdkKey, deviceId);
    }

    @Override
    public NetworkRequest createNetworkRequest(Event event) {
        JSONObject jsonObject = getInternalJson(event);
        return create(ACTIVATION_ACTION_KEY, jsonObject, event);
    }

    /**
     * Returns null instead of throwing when the put fails, after logging the error, so create can
     * receive a null body.
     */
    protected JSONObject getInternalJson(Event event) {
        JSONObject json = null;
        String sessionLength = getSessionLength(event);
        try {
            JSONObject object = new JSONObject();
            object.put(SESSION_LENGTH_REQUEST_ATTRIBUTE, sessionLength);
            json = object;
        } catch (JSONException je) {
            devLog.e(je);
        }

        return json;
    }

    /**
     * Parses the attribute written by InternalEventFactory.createDeactivationEvent and applies the
     * floor. For example "7" gives "7", "1" gives "2", and a missing attribute gives 0 and then
     * "2".
     */
    protected String getSessionLength(Event event) {
        String sessionLength = event.attributes.get(InternalEventFactory.SESSION_LENGTH_EVENT_ATTRIBUTE);
        int length;
        if (sessionLength != null) {
            // Text that is not a decimal integer throws NumberFormatException here, and nothing in
            // this method catches it.
            length = Integer.valueOf(sessionLength);
        } else {
            length = 0;
        }

        // the server needs a minimal session length to treat it as a deactivation
        if (length < MINIMAL_SESSION_TIME_SERVER_CONSIDER_AS_DEACTIVATION) {
            length = MINIMAL_SESSION_TIME_SERVER_CONSIDER_AS_DEACTIVATION;
        }

        return String.valueOf(length);
    }
}
