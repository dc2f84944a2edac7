package com.melrerel.internal.geo.geofencing;

import android.annotation.SuppressLint;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationManager;
import android.os.Build;

/**
 * Requests location updates from LocationManager and delivers them as broadcasts to
 * LocationBroadcastReceiver.
 */
public class SystemLocationProvider {
    private LocationManager locationManager;
    private PendingIntent pendingIntent;

    public SystemLocationProvider(Context context) {
        this.locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        this.pendingIntent = getLocationPendingIntent(context);
    }

    @SuppressLint("MissingPermission")
    public void startLocationUpdates() {
        String provider = getBestProvider();
        // Updates come at most every 5000 ms and only after at least 50 m of movement. The best
        // provider is chosen again on each call; with no provider enabled none is asked.
        if (provider != null)
            locationManager.requestLocationUpdates(provider, 5000, 50f, pendingIntent);
    }

    private String getBestProvider() {
        Criteria criteria = new Criteria();
        criteria.setAccuracy(Criteria.ACCURACY_FINE);
        // Passing true limits the choice to providers that are currently enabled.
        return locationManager.getBestProvider(criteria, true);
    }

    public PendingIntent getLocationPendingIntent(Context context) {
        // Since API 31 a mutability flag is required; above R the intent is marked mutable so the
        // location manager can add the location to it.
        return PendingIntent.getBroadcast(context, 123, new Intent(context, LocationBroadcastReceiver.class), Build.VERSION.SDK_INT <= Build.VERSION_CODES.R ? PendingIntent.FLAG_UPDATE_CURRENT : PendingIntent.FLAG_MUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
    }

    @SuppressLint("MissingPermission")
    public Location getLocation() {
        String provider = getBestProvider();
        return provider != null ? locationManager.getLastKnownLocation(provider) : null;
    }

    /**
     * Nulls locationManager, so the instance cannot be started or queried afterwards; build a new
     * one. A second call fails because locationManager is already null.
     */
    public void stopLocationUpdates() {
        if (pendingIntent != null) {
            locationManager.removeUpdates(pendingIntent);
            pendingIntent.cancel();
            pendingIntent = null;
        }
        locationManager = null;
    }
}
