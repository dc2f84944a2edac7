package com.melrerel.internal.inapp.model;

/**
 * One in-app statistic: which message, and what happened to it.
 */
public class InAppStatistics {
    /**
     * These field names become the JSON keys of the statistics body. Null fields are left out.
     */
    private MessageContext messageContext;
    private Tracking tracking;

    public void setMessageContext(MessageContext messageContext) {
        this.messageContext = messageContext;
    }

    public void setTracking(Tracking tracking) {
        this.tracking = tracking;
    }
}
