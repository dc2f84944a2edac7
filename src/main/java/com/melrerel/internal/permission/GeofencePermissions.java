/*
 * Asks for the location permissions that geofencing needs on the running Android version and
 * reports a single outcome to a GeofencingPermissionsCallback: granted, not granted or permanently
 * denied. requestPermissions() sends the first list to a PermissionsManager, and each result comes
 * back into permissionCallback. That callback either reports an outcome or asks again; on R and
 * later, background location is asked for in a second request after foreground access. The
 * instance observes the activity lifecycle and drops its callbacks and observer registration when
 * the activity is destroyed.
 */
package com.melrerel.internal.permission;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.LifecycleOwner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Objects;

public class GeofencePermissions implements LifecycleEventObserver {

    private PermissionsManager permissionsManager;
    private GeofencingPermissionsCallback geofencingPermissionsCallback;
    /**
     * Fine location is judged first and background location only after it. For example, on R a
     * result holding only fine=granted leaves background null, which leads to the second,
     * background-only request. Objects.equals is used because either response may be null.
     */
    private PermissionsCallback permissionCallback = responsesMap -> {
        Integer fineLocationResponse = null;
        Integer backgroundLocationResponse = null;
        if (responsesMap.containsKey(Manifest.permission.ACCESS_FINE_LOCATION)) {
            fineLocationResponse = responsesMap.get(Manifest.permission.ACCESS_FINE_LOCATION);
        }

        // Below Q there is no background location permission, so its response stays null there.
        if (PermissionsManager.osVersion >= Build.VERSION_CODES.Q) {
            if (responsesMap.containsKey(Manifest.permission.ACCESS_BACKGROUND_LOCATION)) {
                backgroundLocationResponse = responsesMap.get(Manifest.permission.ACCESS_BACKGROUND_LOCATION);
            }
        }

        // response value 1 means permanently denied
        if (fineLocationResponse == null &&
                backgroundLocationResponse == null) {
            // A result holding neither answer is treated as not yet asked, and the first request
            // is sent again.
            permissionsManager.requestPermissions(geofencePermissionsFirstRequest());
        } else if (Objects.equals(fineLocationResponse, PackageManager.PERMISSION_DENIED)) {
            // Even when only fine location was refused, the full runtime permission list is
            // reported.
            geofencingPermissionsCallback.onPermissionsNotGranted(runtimeGeofencePermissions());

        } else if (Objects.equals(fineLocationResponse, PermissionsManager.PERMANENTLY_DENIED)) {
            geofencingPermissionsCallback.onPermanentlyDeniedPermissions(runtimeGeofencePermissions());

        } else if (PermissionsManager.osVersion < Build.VERSION_CODES.Q) {
            // Below Q, fine location was answered and not refused, which is all that geofencing
            // needs there.
            geofencingPermissionsCallback.onGranted();

        } else if (Objects.equals(backgroundLocationResponse, PackageManager.PERMISSION_DENIED)) {
            geofencingPermissionsCallback.onPermissionsNotGranted(runtimeGeofencePermissions());

        } else if (Objects.equals(backgroundLocationResponse, PermissionsManager.PERMANENTLY_DENIED)) {
            geofencingPermissionsCallback.onPermanentlyDeniedPermissions(runtimeGeofencePermissions());

        } else if (backgroundLocationResponse == null) {
            // background location is not granted yet - Q permissions/R requires additional request

            if (PermissionsManager.osVersion == Build.VERSION_CODES.Q) {
                //device is running Q
                permissionsManager.requestPermissions(geofencePermissionsFirstRequest());
            } else {
                //device is running R or later
                permissionsManager.requestPermissions(geofencePermissionsSecondRequest());
            }
        } else {
            // Reached only on Q or later, when background location was answered with a value that
            // is neither denied nor permanently denied.
            geofencingPermissionsCallback.onGranted();

        }
    };

    private Lifecycle lifecycle;

    public GeofencePermissions(FragmentActivity fragmentActivity, GeofencingPermissionsCallback geofencingPermissionsCallback) {
        // Field initializers run before the constructor body, so permissionCallback is already set
        // when it is handed to the PermissionsManager.
        this.permissionsManager = new PermissionsManager(fragmentActivity, permissionCallback);
        this.geofencingPermissionsCallback = geofencingPermissionsCallback;
        lifecycle = fragmentActivity.getLifecycle();
        // Registering here lets the ON_DESTROY event release the callbacks without any action from
        // the caller.
        lifecycle.addObserver(this);
    }

    public void requestPermissions() {
        List<String> permissions = geofencePermissionsFirstRequest();
        // Below M the first request list is empty, so the caller is told it is granted at once.
        if (permissions.isEmpty()) {
            geofencingPermissionsCallback.onGranted();
        } else {
            permissionsManager.requestPermissions(permissions);
        }
    }

    public void openPermissionSettings() {
        permissionsManager.openPermissionSettings();
    }

    /**
     * Returns the complete set of permissions for the version, whether or not it is requested in
     * one step; it is used for reporting and for checking the current state.
     */
    public static List<String> runtimeGeofencePermissions() {
        if (PermissionsManager.osVersion < Build.VERSION_CODES.M) {
            // no runtime permissions before M
            return new ArrayList<>();

        } else {

            if (PermissionsManager.osVersion < Build.VERSION_CODES.Q) {
                return Arrays.asList(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION);
            }

            return Arrays.asList(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_BACKGROUND_LOCATION);
        }
    }

    /**
     * On Q all three permissions are asked for together. On R and later only foreground access is
     * asked for here, and background access follows in geofencePermissionsSecondRequest.
     */
    private List<String> geofencePermissionsFirstRequest() {
        if (PermissionsManager.osVersion < Build.VERSION_CODES.M) {
            // no runtime permissions before M
            return new ArrayList<>();

        } else if (PermissionsManager.osVersion < Build.VERSION_CODES.Q) {
            return Arrays.asList(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION);

        } else if (PermissionsManager.osVersion == Build.VERSION_CODES.Q) {
            //device is running Q
            return Arrays.asList(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_BACKGROUND_LOCATION);

        } else {
            //device is running R or later (first request for foreground access, second request for background access)
            return Arrays.asList(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION);
        }
    }

    /**
     * Empty below R; the callback only calls this on R and later.
     */
    private List<String> geofencePermissionsSecondRequest() {
        if (PermissionsManager.osVersion < Build.VERSION_CODES.R) {
            return new ArrayList<>();

        } else {
            return Collections.singletonList(Manifest.permission.ACCESS_BACKGROUND_LOCATION);
        }
    }

    public static boolean isGeoPermissionsGranted(Context context) {
        List<String> permissions = runtimeGeofencePermissions();

        // Only PERMISSION_DENIED counts as missing; below M the list is empty, so the result is
        // true.
        for (String permission : permissions) {
            int check = ContextCompat.checkSelfPermission(context, permission);
            if (check == PackageManager.PERMISSION_DENIED) {
                return false;
            }
        }

        return true;
    }

    /**
     * Drops the callback references and stops observing, so a destroyed activity's lifecycle no
     * longer refers to this object.
     */
    private void onDestroy() {
        this.geofencingPermissionsCallback = null;
        this.permissionCallback = null;
        if (lifecycle != null) {
            lifecycle.removeObserver(this);
        }
        this.lifecycle = null;

    }

    @Override
    public void onStateChanged(LifecycleOwner source, Lifecycle.Event event) {
        if (event == Lifecycle.Event.ON_DESTROY) {
            onDestroy();
        }
    }
}
