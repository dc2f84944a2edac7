/*
 * Names the four rich media kinds a push can carry, each paired with its exact payload string.
 */
package com.melrerel.internal.push;

/**
 * Values of the payload key "type".
 */
public enum RichType {
    IMAGE("image"),
    VIDEO("video"),
    GIF("gif"),
    MUSIC("music");

    private final String value;

    RichType(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
