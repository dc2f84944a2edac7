/*
 * Read-only answer holder: it has no setters or constructor arguments, so both fields stay null
 * unless filled by reflection.
 */
package com.melrerel.internal.inapp.model;

import java.util.List;

/**
 * Answer to an inbox fetch.
 */
public class InAppInboxResponse {
    private String event_id;
    private List<InAppMessage> messages;

    public String getEvent_id() {
        return event_id;
    }

    public List<InAppMessage> getMessages() {
        return messages;
    }
}
