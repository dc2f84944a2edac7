/*
 * Requests periodic high-accuracy location updates from the Play services fused location client.
 * Updates go either as broadcasts to LocationBroadcastReceiver through a PendingIntent or to a
 * caller's LocationCallback on the main looper, depending on which constructor built the instance.
 * The request is rebuilt from the interval fields on each start, so the setters affect only later
 * starts.
 */
package com.melrerel.internal.geo.geofencing;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.os.Build;
import android.os.Looper;

import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.tasks.Task;

import java.util.concurrent.TimeUnit;

public class FusedLocationProvider {
    private FusedLocationProviderClient fusedLocationProviderClient;
    private LocationCallback locationCallback;

    /**
     * Defaults of 30 s and 5 s, both stored in milliseconds.
     */
    private long interval = TimeUnit.SECONDS.toMillis(30);
    private long fastestInterval = TimeUnit.SECONDS.toMillis(5);

    private PendingIntent pendingIntent;

    public FusedLocationProvider(Context context) {
        init(context);
        pendingIntent = getLocationPendingIntent(context);
    }

    public FusedLocationProvider(Context context, LocationCallback callback) {
        init(context);
        locationCallback = callback;
    }

    /**
     * The PendingIntent path wins when it is set. The callback branch serves the two-argument
     * constructor and does nothing for a null callback.
     */
    public void startLocationUpdates() {
        if(pendingIntent != null) {
            fusedLocationProviderClient.requestLocationUpdates(getLocationRequest(), pendingIntent);
        } else {
            if (locationCallback != null) {
                fusedLocationProviderClient.requestLocationUpdates(getLocationRequest(), locationCallback, Looper.getMainLooper());
            }
        }
    }

    private void init(final Context context) {
        fusedLocationProviderClient = LocationServices.getFusedLocationProviderClient(context);
    }

    private LocationRequest getLocationRequest() {
        return LocationRequest.create()
                .setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY)
                .setInterval(interval)
                .setFastestInterval(fastestInterval);
    }

    public PendingIntent getLocationPendingIntent(Context context) {
        // Android 12 and later require a PendingIntent to declare its mutability. It is mutable so
        // the location service can add the location result to the intent.
        int flag = Build.VERSION.SDK_INT > Build.VERSION_CODES.R ? (PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE) : PendingIntent.FLAG_UPDATE_CURRENT;
        // With FLAG_UPDATE_CURRENT, repeated calls with this request code and target return the
        // same PendingIntent, which the stop path cancels.
        return PendingIntent.getBroadcast(context, LocationBroadcastReceiver.LOCATION_REQUEST_CODE, new Intent(context, LocationBroadcastReceiver.class), flag);
    }

    /**
     * Takes seconds and ignores values below 10: setInterval(60) stores 60000 ms, while
     * setInterval(5) keeps the old value. Returns this for chaining.
     */
    public FusedLocationProvider setInterval(int interval) {
        if(interval >= 10)
            this.interval = TimeUnit.SECONDS.toMillis(interval);

        return this;
    }

    /**
     * The floor here is 5 seconds: 4 is ignored and 8 stores 8000 ms.
     */
    public FusedLocationProvider setFastestInterval(int interval) {
        if(interval >= 5)
            this.fastestInterval = TimeUnit.SECONDS.toMillis(interval);

        return this;
    }

    /**
     * The cleared fields let a repeated stop skip both removals. The client is dropped too, so
     * further updates or getLocation calls need a new instance.
     */
    public void stopLocationUpdates() {
        if(locationCallback != null) {
            fusedLocationProviderClient.removeLocationUpdates(locationCallback);
            locationCallback = null;
        }
        if(pendingIntent != null) {
            fusedLocationProviderClient.removeLocationUpdates(pendingIntent);
            pendingIntent.cancel();
            pendingIntent = null;
        }
        fusedLocationProviderClient = null;
    }

    /**
     * Returns the client's last known location as a task, without requesting a new fix.
     */
    public Task<Location> getLocation() {
        return fusedLocationProviderClient.getLastLocation();
    }
}
