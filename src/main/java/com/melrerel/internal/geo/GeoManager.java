package com.melrerel.internal.geo;

import android.content.Context;

import com.melrerel.internal.geo.geofencing.MappGeofencingClient;
import com.melrerel.internal.util.ResultCallback;

/**
 * Starts and stops geofencing for the SDK. Each call hands on to MappGeofencingClient, which
 * reports its status string through the callback.
 */
public class GeoManager {
    private final Context context;

    public GeoManager(Context context) {
        this.context = context;
    }

    public void startGeofencing(ResultCallback<String> callback) {
        // No state is kept here, so stopping also works on a GeoManager other than the one that
        // started.
        MappGeofencingClient.startGeofencing(context, callback);
    }

    public void stopGeofencing(ResultCallback<String> callback) {
        MappGeofencingClient.stopGeofencing(context, callback);
    }
}
