package com.melrerel;

import java.util.Map;

/**
 * The device info fields as the SDK knows them, keyed by field name.
 */
public class DeviceInfo {

    public final Map<String, String> fields;

    public DeviceInfo(Map<String, String> fields) {
        // The map is kept as given, not copied.
        this.fields = fields;
    }
}
