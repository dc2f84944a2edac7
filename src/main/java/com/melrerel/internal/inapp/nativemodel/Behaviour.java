package com.melrerel.internal.inapp.nativemodel;

/**
 * How long a message waits before it shows and how long it stays. A displaySeconds of 0 means it
 * stays until dismissed.
 */
public class Behaviour {
    /**
     * Boxed, so an unset value (null) stays apart from 0, which means the message stays until
     * dismissed.
     */
    private Integer displaySeconds;
    private Integer delaySeconds;

    public Integer getDisplaySeconds() {
        return displaySeconds;
    }

    public Integer getDelaySeconds() {
        return delaySeconds;
    }
}
