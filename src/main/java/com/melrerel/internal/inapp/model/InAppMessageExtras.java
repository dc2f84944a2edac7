package com.melrerel.internal.inapp.model;

/**
 * A name/value pair attached to an inbox message, as the server sends it.
 */
public class InAppMessageExtras {
    /**
     * There are no setters; name and value come only from the server's JSON.
     */
    private String name;
    private String value;

    public String getName() {
        return name;
    }

    public String getValue() {
        return value;
    }
}
