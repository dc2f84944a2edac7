package com.melrerel.internal.lifecycle;

/**
 * Decides whether an update that last ran at one time is due again at another.
 */
public interface UpdatesDecisionEngine {
    /**
     * Both are epoch milliseconds; a lastUpdateMillis of 0 means no update has run yet.
     */
    boolean shouldUpdate(long lastUpdateMillis, long nowMillis);
}
