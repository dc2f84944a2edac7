package com.melrerel.internal.analytics;

import com.melrerel.internal.api.model.PushEvent;

/**
 * Sends the SDK's usage events and push statistics to the server.
 */
public interface Analytics {
    /**
     * SimpleAnalyticsEngine sends this at once and does not queue it.
     */
    void reportPushEvent(PushEvent pushEvent);
}
