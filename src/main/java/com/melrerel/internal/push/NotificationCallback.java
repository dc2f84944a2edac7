package com.melrerel.internal.push;

import android.app.Notification;

/**
 * Receives a notification built asynchronously by a creator, or null when none could be built.
 */
public interface NotificationCallback {

    /**
     * It may run inside the creating call or later on the main thread.
     */
    void onNotificationCreated(Notification notification);
}
