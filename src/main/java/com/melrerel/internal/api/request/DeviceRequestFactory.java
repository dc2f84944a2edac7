/*
 * Asks for device information: the DeviceInfo command's key set is serialized as a JSON array and
 * sent under the get field through the inherited create.
 */
package com.melrerel.internal.api.request;

import com.melrerel.internal.api.MelrerelApiNetworkBaseRequestFactory;
import com.melrerel.internal.api.command.DeviceInfo;
import com.melrerel.internal.logger.Logger;
import com.melrerel.internal.logger.LoggerFactory;
import com.melrerel.internal.network.NetworkRequest;
import com.google.gson.Gson;

import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;

public class DeviceRequestFactory extends MelrerelApiNetworkBaseRequestFactory<DeviceInfo> {
    private static final String DEVICE_FIELD_KEY = "get";
    private final Logger devLog = LoggerFactory.getDevLogger();

    public DeviceRequestFactory(String baseUrl, String sdkKey, String deviceId) {
        super(baseUrl, sdkKey, deviceId);
    }

    @Override
    public NetworkRequest createNetworkRequest(DeviceInfo deviceInfo) {
        return create(DEVICE_FIELD_KEY, getInternalJson(deviceInfo.getKeys()), deviceInfo);
    }

    /**
     * The array order follows the set's iteration order. A null set serializes to null, which
     * JSONArray rejects, so the method logs the error and returns null.
     */
    protected JSONArray getInternalJson(Set<String> keys) {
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
