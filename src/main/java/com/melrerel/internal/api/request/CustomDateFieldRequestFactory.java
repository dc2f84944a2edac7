/*
 * Handles date-valued custom attributes. Each Date is formatted as a local timestamp string, and
 * the resulting string map then goes through the parent SetAttributesRequestFactory's JSON
 * conversion under the set field.
 */
package com.melrerel.internal.api.request;

import com.melrerel.internal.api.command.SetAttributes;
import com.melrerel.internal.network.NetworkRequest;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class CustomDateFieldRequestFactory extends SetAttributesRequestFactory {
    private static final String SET_CUSTOM_FIELD_KEY = "set";

    public CustomDateFieldRequestFactory(String baseUrl, String sdkKey, String deviceId) {
        super(baseUrl, sdkKey, deviceId);
    }

    @Override
    public NetworkRequest createNetworkRequest(SetAttributes setCustom) {
        // The command's pairs are typed as dates here; this factory is registered only for
        // SetCustom.DateAttribute.
        Map<String, String> fieldsMap = convertDateToString(setCustom.getKeyValuePairs());
        return create(SET_CUSTOM_FIELD_KEY, getInternalJson(fieldsMap), setCustom);
    }

    /**
     * Builds a new map, so the command's own map is left unchanged; keys are copied as they are.
     */
    private Map<String, String> convertDateToString(Map<String, Date> dateMap) {
        Map<String, String> dateAsString = new HashMap<>();
        for (Map.Entry<String, Date> entry : dateMap.entrySet()) {
            String valueAsString = convertToString(entry.getValue());
            dateAsString.put(entry.getKey(), valueAsString);
        }
        return dateAsString;
    }

    /**
     * A new formatter per call avoids sharing the non-thread-safe SimpleDateFormat. The pattern
     * uses 24-hour time with no milliseconds or zone offset, and it uses the device's default time
     * zone. Locale.US keeps the digits ASCII.
     */
    private String convertToString(Date date) {
        SimpleDateFormat dateFormatter = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US);
        return dateFormatter.format(date);
    }
}
