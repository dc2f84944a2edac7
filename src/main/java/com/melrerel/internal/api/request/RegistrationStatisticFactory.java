/*
 * Builds the HTTP request that reports a push event. createNetworkRequest posts to the base URL
 * plus the event path, with the SDK key and a JSON content type as headers. getBody flattens the
 * command's PushEvent into a JSON object of ids, event type and click action type. getInternalJson
 * separately turns a string map into a JSONObject by way of Gson.
 */
package com.melrerel.internal.api.request;

import com.melrerel.internal.api.MelrerelApiNetworkBaseRequestFactory;
import com.melrerel.internal.api.command.Statistic;
import com.melrerel.internal.api.model.PushEvent;
import com.melrerel.internal.logger.Logger;
import com.melrerel.internal.logger.LoggerFactory;
import com.melrerel.internal.network.NetworkRequest;
import com.melrerel.internal.network.RequestMethod;
import com.melrerel.internal.network.impl.NetworkRequestImpl;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class RegistrationStatisticFactory extends MelrerelApiNetworkBaseRequestFactory<Statistic> {

    public static final String CLICK_ACTION_TYPE = "click_action_type";
    private static final String STATISTIC_FIELD_KEY = "statistic";
    /**
     * Appended as is to the inherited baseUrl to form the endpoint.
     */
    protected static final String URI_SUFFIX = "/api/push/event";
    private static final String CONTENT_TYPE = "Content-Type";
    private static final String CUSTOMER_ID = "customer_id";
    private static final String EVENT_TYPE = "event_type";
    private static final String MESSAGE_ID = "message_id";
    private static final String SENDOUT_ID = "sendout_id";
    private static final String USER_ID = "user_id";

    private final Logger devLog;

    public RegistrationStatisticFactory(String baseUrl, String sdkKey, String deviceId) {
        super(baseUrl, sdkKey, deviceId);
        devLog = LoggerFactory.getDevLogger();
    }

    @Override
    public NetworkRequest createNetworkRequest(Statistic command) {
        NetworkRequestImpl.Builder builder = new NetworkRequestImpl.Builder(baseUrl + URI_SUFFIX);
        builder.setMethod(RequestMethod.POST);
        builder.addHeader(SDK_KEY_HEADER, sdkKey);
        builder.addHeader(CONTENT_TYPE, "application/json");
        builder.setBody(getBody(command.pushEvent));
        return builder.build();
    }

    /**
     * Round-trips the map through Gson text so org.json can parse it. A parse failure is logged
     * and yields null, and so does a null map, which Gson writes as the text null.
     */
    protected JSONObject getInternalJson(Map<String, String> registrationDetails) {
        JSONObject json;
        Type type = new TypeToken<Map<String, String>>() {
        }.getType();
        Gson gson = new Gson();

        String jsonString = gson.toJson(registrationDetails, type);

        try {
            json = new JSONObject(jsonString);
        } catch (JSONException e) {
            devLog.e(e);
            return null;
        }
        return json;
    }

    /**
     * org.json's put drops a key whose value is null, so any getter that returns null leaves its
     * field out of the body instead of writing JSON null.
     */
    private String getBody(PushEvent pushEvent) {
        JSONObject jsonBody = new JSONObject();
        try {
            jsonBody.put(CUSTOMER_ID, pushEvent.getCustomerId());
            jsonBody.put(EVENT_TYPE, pushEvent.getEventType());
            jsonBody.put(MESSAGE_ID, pushEvent.getMessageId());
            jsonBody.put(USER_ID, pushEvent.getUserId());
            jsonBody.put(SENDOUT_ID, pushEvent.getSendoutId());
            if (pushEvent.isClickActionType() != null){
                jsonBody.put(CLICK_ACTION_TYPE, pushEvent.getClickActionType());
            } else {
                // Putting null here removes the key, so the body then carries no click_action_type
                // field at all.
                jsonBody.put(CLICK_ACTION_TYPE, null);
            }
        } catch (JSONException e) {
            // The error is only printed, and the fields put before it are still serialized and
            // sent as the body.
            e.printStackTrace();
        }
        return jsonBody.toString();
    }
}
