package com.melrerel.internal.geo;

import com.google.android.gms.location.Geofence;

/**
 * A circular region from the server. Times are epoch milliseconds; a durationTo of 0 means the
 * region never ends.
 */
public class Region {

    public long id;
    public double lat;
    public double lng;
    public long radius;
    public String name;
    public long durationFrom;
    public long durationTo;

    public Region(long id, double lat, double lng, long radius, String name, long durationFrom, long durationTo) {
        this.id = id;
        this.lat = lat;
        this.lng = lng;
        this.radius = radius;
        this.name = name;
        this.durationFrom = durationFrom;
        this.durationTo = durationTo;
    }

    /**
     * A geofence reporting enter and exit, with the region id as request id. Returns null when the
     * region has already ended.
     */
    public Geofence toGeofence() {
        long now = System.currentTimeMillis();
        // durationTo is an absolute time, so a region that has already ended is skipped rather
        // than given a zero or negative duration.
        if (durationTo != 0 && durationTo <= now) {
            return null;
        }
        return new Geofence.Builder()
                .setRequestId(String.valueOf(id))
                .setCircularRegion(lat, lng, radius)
                .setExpirationDuration(durationTo == 0 ? Geofence.NEVER_EXPIRE : durationTo - now)
                .setTransitionTypes(Geofence.GEOFENCE_TRANSITION_ENTER | Geofence.GEOFENCE_TRANSITION_EXIT)
                .build();
    }
}
