package com.melrerel.internal.api.model;

/*
 * Push Event Type
 */
public enum PushEventType {
    /**
     * The ordinal is sent to the server, so reordering or inserting constants changes the codes.
     * A click with no button position (-1) gives OPEN, and button position n (counted from 1)
     * gives BUTTON_n, the constant n places after it.
     */
    OPEN,
    BUTTON_1,
    BUTTON_2,
    BUTTON_3,
    /**
     * DISMISS comes after the button constants, so adding a button before it changes its code.
     */
    DISMISS
}
