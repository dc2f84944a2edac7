package com.melrerel.internal.api.model;

/*
 * Push Event Type
 */
public enum PushEventType {
    /**
     * The ordinal is sent to the server, so reordering or inserting constants changes the codes.
     * A click with no button position (-1) gives OPEN, and button position n gives the constant
     * n + 1 places after it.
     */
    OPEN,
    BUTTON_1,
    BUTTON_2,
    BUTTON_3,
    DISMISS
}
