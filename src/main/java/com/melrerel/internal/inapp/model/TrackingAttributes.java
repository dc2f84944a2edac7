package com.melrerel.internal.inapp.model;

/**
 * Details of a tracking key; each may be null and is then left out.
 */
public class TrackingAttributes {
    /**
     * This is a Long rather than a long, so an unset time stays null and is left out instead of
     * being sent as 0.
     */
    private Long timeSinceDisplayMillis;
    private String reason;
    private String link;

    public void setTimeSinceDisplayMillis(Long timeSinceDisplayMillis) {
        this.timeSinceDisplayMillis = timeSinceDisplayMillis;
    }

    public void setReason(String reason) {
        this.reason = reason;
    }

    public void setLink(String link) {
        this.link = link;
    }
}
