package com.melrerel.internal.inapp.api.command;

import com.melrerel.internal.command.Command;
import com.melrerel.internal.model.Device;

import java.util.HashMap;

/**
 * Asks the server for the in-app (or inbox) messages of an event. Entries put into the DMC
 * attributes map are sent with the request.
 */
public class InApp extends Command<Device> {
    public static final String NAME = "InApp";
    private final String eventId;
    /**
     * The getter hands out this map itself. Entries must be in it before the request is built,
     * because they are copied at that point.
     */
    private final HashMap<String, String> dmcMapAttributes = new HashMap<>();

    public InApp(String eventId) {
        this.eventId = eventId;
    }

    public String getEventId() {
        return eventId;
    }

    public HashMap<String, String> getDmcMapAttributes() {
        return dmcMapAttributes;
    }

    @Override
    public Device apply(Device device) {
        return device;
    }

    @Override
    protected String getCommandType() {
        return NAME;
    }
}
