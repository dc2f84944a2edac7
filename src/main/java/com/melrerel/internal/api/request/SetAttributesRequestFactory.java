/*
 * Builds the request that sets custom attributes: the command's key-value pairs are turned into a
 * JSONObject and handed, with the key "set", to the inherited create method.
 */
package com.melrerel.internal.api.request;

import com.melrerel.internal.api.MelrerelApiNetworkBaseRequestFactory;
import com.melrerel.internal.api.command.SetAttributes;
import com.melrerel.internal.logger.Logger;
import com.melrerel.internal.logger.LoggerFactory;
import com.melrerel.internal.network.NetworkRequest;

import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class SetAttributesRequestFactory extends MelrerelApiNetworkBaseRequestFactory<SetAttributes> {

    private static final String SET_CUSTOM_FIELD_KEY = "set";
    Logger devLog = LoggerFactory.getDevLogger();

    public SetAttributesRequestFactory(String baseUrl, String sdkKey, String deviceId) {
        super(baseUrl, sdkKey, deviceId);
    }

    @Override
    public NetworkRequest createNetworkRequest(SetAttributes command) {
        return create(SET_CUSTOM_FIELD_KEY, getInternalJson(command.getKeyValuePairs()), command);
    }

    /**
     * Copies only entries that have a String key and a non-null value; e.g. {"age"=30, 7="x",
     * "nick"=null} becomes {"age":30}. A null or empty map gives an empty object. A JSONException,
     * which org.json raises for NaN or infinite numbers, is logged and gives null.
     */
    protected JSONObject getInternalJson(Map keyValuePair) {
        JSONObject json = new JSONObject();
        try {
            if (keyValuePair != null && !keyValuePair.isEmpty()) {
                Set<?> keySet = keyValuePair.keySet();
                for (Object key : keySet) {
                    if (key instanceof String) {
                        String k = (String) key;
                        Object value = keyValuePair.get(k);
                        if (value != null) {
                            json.put(k, value);
                        }
                    }
                }
            }
            devLog.d("Internal JSON: " + json);
        } catch (JSONException e) {
            devLog.e(e);
            json = null;
        }
        return json;
    }
}
