/*
 * Sends a RegionStatus command's key/value pairs under the region_status field. The map is
 * converted by a Gson-to-org.json round trip, and the resulting object goes to the inherited
 * create.
 */
package com.melrerel.internal.api.request;

import com.melrerel.internal.api.MelrerelApiNetworkBaseRequestFactory;
import com.melrerel.internal.api.command.RegionStatus;
import com.melrerel.internal.logger.Logger;
import com.melrerel.internal.logger.LoggerFactory;
import com.melrerel.internal.network.NetworkRequest;
import com.google.gson.Gson;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class CrossRegionRequestFactory extends MelrerelApiNetworkBaseRequestFactory<RegionStatus> {
    private static final String REGION_STATUS_FIELD_KEY = "region_status";
    private final Logger devLog = LoggerFactory.getDevLogger();

    public CrossRegionRequestFactory(String baseUrl, String sdkKey, String deviceId) {
        super(baseUrl, sdkKey, deviceId);
    }

    @Override
    public NetworkRequest createNetworkRequest(RegionStatus regionStatus) {
        return create(REGION_STATUS_FIELD_KEY, getInternalJson(regionStatus.getKeyValuePairs()), regionStatus);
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
