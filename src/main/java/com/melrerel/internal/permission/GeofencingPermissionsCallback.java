package com.melrerel.internal.permission;

import java.util.List;

/**
 * Outcome of a geofencing permission request. The lists hold the permissions geofencing needs on
 * this OS version.
 */
public interface GeofencingPermissionsCallback {
    void onGranted();

    void onPermissionsNotGranted(List<String> permissions);

    /**
     * These permissions can then be granted only in the app's system settings.
     */
    void onPermanentlyDeniedPermissions(List<String> permissions);
}
