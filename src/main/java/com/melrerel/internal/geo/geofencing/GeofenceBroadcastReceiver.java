/*
 * Receives geofence transition broadcasts from Play services. When geofencing is marked started in
 * shared preferences, it turns enter and exit events into region status reports queued on
 * GeofencingWorker. A stored map from geofence id to last reported inside state suppresses
 * repeats: a report is queued only when the new state differs, and the map is written back after
 * each geofence. Events that are missing, carry an error, or are neither enter nor exit are logged
 * and dropped.
 */
package com.melrerel.internal.geo.geofencing;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.location.Location;

import com.melrerel.internal.api.command.RegionStatus;
import com.melrerel.internal.logger.Logger;
import com.melrerel.internal.logger.LoggerFactory;
import com.melrerel.internal.util.SharedPreferenceUtil;
import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.GeofencingEvent;

import java.util.Calendar;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

public class GeofenceBroadcastReceiver extends BroadcastReceiver {
    public static final int REQUEST_CODE = 102;
    private final Logger devLog = LoggerFactory.getDevLogger();

    @Override
    public void onReceive(final Context context, Intent intent) {
        GeofencingEvent event = GeofencingEvent.fromIntent(intent);
        if (event == null) {
            devLog.i("Empty event data");
            return;
        }
        if (event.hasError()) {
            devLog.i("Bad event data, error code:" + event.getErrorCode());
            return;
        }

        // After geofencing is stopped, events are ignored without touching the stored map.
        if(SharedPreferenceUtil.getInstance().getGeofenceStarted())
            handleTransition(event, context);
    }

    private void handleTransition(GeofencingEvent event, Context context) {
        int transition = event.getGeofenceTransition();
        Location location = event.getTriggeringLocation();
        devLog.i("handling transition (" + transition + "), location: " + location);

        if((transition != Geofence.GEOFENCE_TRANSITION_ENTER) && (transition != Geofence.GEOFENCE_TRANSITION_EXIT)) {
            devLog.i("unsupported transition");
            return;
        }

        List<Geofence> triggeringGeofences = event.getTriggeringGeofences();
        if(triggeringGeofences.size() == 0) {
            devLog.i("Error - empty geofences list");
            return;
        }

        // One event has a single transition, so this flag applies to every geofence in the loop.
        boolean insideALL = transition == Geofence.GEOFENCE_TRANSITION_ENTER;
        Map<String, Boolean> regions  = loadRegionsReportingMap(context);
        
        for(Geofence geofence : triggeringGeofences) {
            String stringTransition = insideALL ? "Enter" : "Exit";
            devLog.i("Geofence triggered: id = " + geofence.getRequestId() + "; transition " + stringTransition);

            try {
                String id =  geofence.getRequestId();
                // A region not yet in the stored map has never been reported inside. A null map
                // (unreadable preferences) throws here, and the catch below skips the geofence.
                boolean reportedInside = Boolean.TRUE.equals(regions.get(geofence.getRequestId()));
                // A non-numeric request id throws here. The catch logs it and skips both the
                // report and the map update for that geofence.
                long regionId = Long.parseLong(id);
                // only report when the state differs from the last reported one
                if(insideALL != reportedInside) {
                    // 0 = entered, 1 = left
                    int actionId = insideALL ? 0 : 1;

                    // Sent as epoch milliseconds together with the device's default time zone id.
                    long timestamp = Calendar.getInstance().getTimeInMillis();
                    String timezone = TimeZone.getDefault().getID();
                    SharedPreferenceUtil sp = SharedPreferenceUtil.getInstance();
                    String appId = sp.getAppId("");
                    int regionsVersion = sp.getRegionsVersion(0);
                    String alias = sp.getAlias();

                    // Queued instead of sent, so the network call waits for connectivity under
                    // WorkManager. The coordinates come from the triggering location.
                    GeofencingWorker.enqueueWork(context, new RegionStatus(appId, regionsVersion, regionId, alias, actionId, timestamp, timezone, null, location.getLatitude(), location.getLongitude()));
                }

                // Example: with {42: false} stored, an Enter for 42 queues actionId 0 and stores
                // true, so a repeated Enter for 42 is not reported again.
                regions.put(id, insideALL);
            } catch (Exception e) {
                devLog.i("error in send location crossing for id");
            }
            // Written after every geofence, including ones whose processing failed.
            SharedPreferenceUtil.getInstance().setRegionStatus(regions);
        }
    }

    /**
     * Synchronized on this receiver. A read failure is printed and yields null.
     */
    synchronized Map<String, Boolean> loadRegionsReportingMap(final Context context) {
        Map<String, Boolean> regRep = null;
        try {
            regRep = SharedPreferenceUtil.getInstance().getRegionStatusMap();
        } catch(Exception e) {
            e.printStackTrace();
        }

        return regRep;
    }
}
