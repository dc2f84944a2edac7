/*
 * Requests custom attribute values. Whatever getKeys returns is serialized by Gson and parsed as a
 * JSON array, which is sent under the get field.
 */
package com.melrerel.internal.api.request;

import com.melrerel.internal.api.MelrerelApiNetworkBaseRequestFactory;
import com.melrerel.internal.api.command.GetCustomAttributes;
import com.melrerel.internal.logger.Logger;
import com.melrerel.internal.logger.LoggerFactory;
import com.melrerel.internal.network.NetworkRequest;
import com.google.gson.Gson;

import org.json.JSONArray;
import org.json.JSONException;

class GetCustomAttributesRequestFactory extends MelrerelApiNetworkBaseRequestFactory<GetCustomAttributes> {
    private static final String GET_CUSTOM_ATTRIBUTES_FIELD_KEY = "get";
    private final Logger devLog = LoggerFactory.getDevLogger();

    public GetCustomAttributesRequestFactory(String url, String sdkKey, String deviceId) {
        super(url, sdkKey, deviceId);
    }

    @Override
    public NetworkRequest createNetworkRequest(GetCustomAttributes getCustomAttributes) {
        return create(GET_CUSTOM_ATTRIBUTES_FIELD_KEY, getInternalJson(getCustomAttributes.getKeys()), getCustomAttributes);
    }

    /**
     * Accepts any object. It works only when Gson renders the object as a JSON array, such as a
     * list or set of strings. Any other shape, including null, fails parsing, and the method logs
     * the error and returns null.
     */
    protected JSONArray getInternalJson(Object keys) {
        Gson gson = new Gson();
        String json = gson.toJson(keys);
        JSONArray jsonArray = null;
        try {
            jsonArray = new JSONArray(json);
        } catch (JSONException e) {
            devLog.e(e);
        }
        return jsonArray;
    }
}
