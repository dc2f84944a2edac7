package com.melrerel.push;

/**
 * When a received push is shown as a notification.
 */
public enum NotificationMode {
    /**
     * Shown only while the app is in the background.
     */
    BACKGROUND_ONLY,
    /**
     * Shown whether the app is in the background or foreground.
     */
    BACKGROUND_AND_FOREGROUND
}
