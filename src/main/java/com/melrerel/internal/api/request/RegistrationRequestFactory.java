/*
 * Builds the registration request: the Register command's string fields become a JSON object
 * through a Gson round trip and are sent under the register field.
 */
package com.melrerel.internal.api.request;

import com.melrerel.internal.api.MelrerelApiNetworkBaseRequestFactory;
import com.melrerel.internal.api.command.Register;
import com.melrerel.internal.logger.Logger;
import com.melrerel.internal.logger.LoggerFactory;
import com.melrerel.internal.network.NetworkRequest;
import com.google.gson.Gson;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class RegistrationRequestFactory extends MelrerelApiNetworkBaseRequestFactory<Register> {
    private static final String REGISTRATION_FIELD_KEY = "register";
    private final Logger devLog = LoggerFactory.getDevLogger();

    public RegistrationRequestFactory(String baseUrl, String sdkKey, String deviceId) {
        super(baseUrl, sdkKey, deviceId);
    }

    @Override
    public NetworkRequest createNetworkRequest(Register registration) {
        JSONObject jsonObject = getInternalJson(registration.getFields());
        return create(REGISTRATION_FIELD_KEY, jsonObject, registration);
    }

    /**
     * Gson escapes the field values when writing the text, and org.json reads them back into a
     * JSONObject. A null map gives the text null, which is rejected, so the method logs the error
     * and returns null.
     */
    protected JSONObject getInternalJson(Map<String, String> fields) {
        Gson gson = new Gson();
        String json = gson.toJson(fields);
        JSONObject jsonObject = null;
        try {
            jsonObject = new JSONObject(json);
        } catch (JSONException e) {
            devLog.e(e);
        }
        return jsonObject;
    }
}
