package com.melrerel;

import java.util.Map;

/**
 * Receives custom attribute values from the server by name, or the message of the failure.
 */
public interface GetCustomAttributesCallback {
    /**
     * The values are keyed by attribute name.
     */
    void onSuccess(Map<String, String> customAttributes);

    void onError(String message);
}
