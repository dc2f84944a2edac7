package com.melrerel.internal.inapp.model;

/**
 * A name/value pair of an inbox message, as handed to the app.
 */
public class ApxInAppExtras {
    /**
     * Both fields stay null until set. Nothing here checks for null or empty names.
     */
    private String name;
    private String value;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
