/*
 * Receives location update broadcasts from the fused location PendingIntent and uses them as a
 * trigger to refresh geofences. When geofencing is marked started and the stored region update
 * time is more than two hours old, it engages the SDK if needed and restarts geofencing. The
 * location itself is only checked for null.
 */
package com.melrerel.internal.geo.geofencing;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.location.Location;

import com.melrerel.Melrerel;
import com.melrerel.internal.logger.Logger;
import com.melrerel.internal.logger.LoggerFactory;
import com.melrerel.internal.util.SharedPreferenceUtil;
import com.google.android.gms.location.LocationResult;

import java.util.Date;
import java.util.concurrent.TimeUnit;

public class LocationBroadcastReceiver extends BroadcastReceiver {
    public static final int LOCATION_REQUEST_CODE = 101;
    private final Logger devLog = LoggerFactory.getDevLogger();
    private SharedPreferenceUtil sharedPrefs;
    /**
     * Two hours is 7200000 ms. A region update stored three hours ago exceeds it; one stored one
     * hour ago does not.
     */
    private final long LOCATION_VALIDITY_MS = TimeUnit.HOURS.toMillis(2); // 2 hrs
    @Override
    public void onReceive(Context context, Intent intent) {
        if(intent != null) {

            // Returns null when the intent carries no location result, which is then not used.
            LocationResult locationResult = LocationResult.extractResult(intent);
            if(locationResult != null) {
                devLog.d("intent: " + locationResult.toString());
                updateGeofencing(context, locationResult);
            }
        }
    }

    private void updateGeofencing(Context context, LocationResult result) {
        sharedPrefs = SharedPreferenceUtil.getInstance();

        Location location = result.getLastLocation();

        // Defaults to 0 when never stored, so in that case the first location always triggers a
        // refresh.
        long latTsMelrerel = sharedPrefs.getRegionUpdatedDate(0L);
        long now = new Date().getTime();

        if(!sharedPrefs.getGeofenceStarted())
            return;
        if(location == null)
            return;

        if((now - latTsMelrerel) > LOCATION_VALIDITY_MS) {
            // Makes sure the instance is ready before startGeoFencing, engaging the SDK from the
            // application context when it is not.
            if(!Melrerel.instance().isReady()) {
                Melrerel.engage((Application) context.getApplicationContext());
            }
            Melrerel.instance().startGeoFencing(null);
        }
    }
}
