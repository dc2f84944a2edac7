/*
 * Sends the key/value pairs of an AppConfig command under the app_conf field. Gson first turns the
 * map into JSON text, and org.json then parses that text into the object handed to create.
 */
package com.melrerel.internal.api.request;

import com.melrerel.internal.api.MelrerelApiNetworkBaseRequestFactory;
import com.melrerel.internal.api.command.AppConfig;
import com.melrerel.internal.logger.Logger;
import com.melrerel.internal.logger.LoggerFactory;
import com.melrerel.internal.network.NetworkRequest;
import com.google.gson.Gson;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class AppConfigRequestFactory extends MelrerelApiNetworkBaseRequestFactory<AppConfig> {
    private static final String APP_CONFIG_FIELD_KEY = "app_conf";
    private final Logger devLog = LoggerFactory.getDevLogger();

    public AppConfigRequestFactory(String baseUrl, String sdkKey, String deviceId) {
        super(baseUrl, sdkKey, deviceId);
    }

    @Override
    public NetworkRequest createNetworkRequest(AppConfig appConfig) {
        JSONObject jsonObject = getInternalJson(appConfig.getKeyValuePairs());
        return create(APP_CONFIG_FIELD_KEY, jsonObject, appConfig);
    }

    @SuppressWarnings("unchecked")
    protected JSONObject getInternalJson(Map keyValuePairs) {
        Gson gson = new Gson();
        String json = gson.toJson(keyValuePairs);
        JSONObject jsonObject = null;
        try {
            jsonObject = new JSONObject(json);
        } catch (JSONException e) {
            devLog.e(e);
        }
        return jsonObject;
    }
}
