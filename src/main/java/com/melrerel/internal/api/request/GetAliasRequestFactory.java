/*
 * Requests one alias value by wrapping the command's single key in a one-element set. The set is
 * sent as a JSON array under the same get field used for device and custom-attribute reads.
 */
package com.melrerel.internal.api.request;

import com.melrerel.internal.api.MelrerelApiNetworkBaseRequestFactory;
import com.melrerel.internal.api.command.GetAlias;
import com.melrerel.internal.logger.Logger;
import com.melrerel.internal.logger.LoggerFactory;
import com.melrerel.internal.network.NetworkRequest;
import com.google.gson.Gson;

import java.util.Collections;
import java.util.HashSet;

import org.json.JSONArray;
import org.json.JSONException;

class GetAliasRequestFactory extends MelrerelApiNetworkBaseRequestFactory<GetAlias> {
    private static final String GET_ALIAS_FIELD_KEY = "get";
    private final Logger devLog = LoggerFactory.getDevLogger();

    public GetAliasRequestFactory(String url, String sdkKey, String deviceId) {
        super(url, sdkKey, deviceId);
    }

    @Override
    public NetworkRequest createNetworkRequest(GetAlias getAlias) {
        // The key is wrapped in a HashSet so the body is always a one-element JSON array, for
        // example ["k"].
        return create(GET_ALIAS_FIELD_KEY, getInternalJson(new HashSet<>(Collections.singletonList(getAlias.getKey()))), getAlias);
    }

    /**
     * On a parse failure it logs the exception and returns null instead of throwing.
     */
    protected JSONArray getInternalJson(HashSet<String> keys) {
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
