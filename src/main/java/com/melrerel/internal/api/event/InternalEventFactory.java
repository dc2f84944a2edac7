/*
 * Creates the two internal lifecycle events. The name and attribute-key constants are
 * package-private so the event request factories can match on them.
 */
package com.melrerel.internal.api.event;

import com.melrerel.analytics.Event;

import java.util.HashMap;
import java.util.Map;

public class InternalEventFactory {
    final static String ACTIVATION_EVENT = "activation";
    final static String DEACTIVATION_EVENT = "deactivation";
    final static String SESSION_LENGTH_EVENT_ATTRIBUTE = "sessionLength";

    public static Event createActivationEvent() {
        return new Event(ACTIVATION_EVENT, new HashMap<String, String>());
    }

    /**
     * Stores the length as a decimal string, for example 0 becomes "0", which
     * DeActivationRequestFactory later parses and raises to 2.
     */
    public static Event createDeactivationEvent(int sessionLength) {
        Map<String, String> attributes = new HashMap<>();
        attributes.put(SESSION_LENGTH_EVENT_ATTRIBUTE, String.valueOf(sessionLength));
        return new Event(DEACTIVATION_EVENT, attributes);
    }
}
