package com.melrerel.analytics;

import com.melrerel.internal.network.Networkable;

import java.util.Map;
import java.util.UUID;

/**
 * A named analytics event with string attributes. The request factory is picked by the name.
 */
public class Event implements Networkable {

    public final String name;
    public final Map<String, String> attributes;
    private final String id;

    public Event(String name, Map<String, String> attributes) {
        this.name = name;
        this.attributes = attributes;
        // A fresh random UUID per event, so two events with equal name and attributes still get
        // distinct ids.
        id = UUID.randomUUID().toString();
    }

    @Override
    public String getId() {
        return id;
    }
}
