package com.melrerel.internal.permission;

import java.util.Map;

/**
 * Receives the answer to one permission request: each permission mapped to
 * PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_DENIED, or 1 when it is permanently
 * denied.
 */
public interface PermissionsCallback {
    /**
     * Granted is 0 and denied is -1 on Android, so the value 1 is free to mean permanently denied.
     */
    void onPermissionsResult(Map<String, Integer> responsesMap);
}
