package com.melrerel.internal.inapp.model;

/**
 * What happened to a message, e.g. "ia_message_displayed" or "ia_message_dismissal".
 */
public class Tracking {
    /**
     * This class has setters only and never reads its own fields back.
     */
    private String trackingKey;
    private TrackingAttributes trackingAttributes;

    public void setTrackingKey(String trackingKey) {
        this.trackingKey = trackingKey;
    }

    public void setTrackingAttributes(TrackingAttributes trackingAttributes) {
        this.trackingAttributes = trackingAttributes;
    }
}
