package com.melrerel.push;

import android.app.Notification;

import com.melrerel.internal.push.NotificationCallback;

/**
 * Builds the system notification for a push.
 */
public interface NotificationCreator {

    /**
     * Returns the notification directly; createAssignNotification is the asynchronous form.
     */
    Notification createNotification(PushData pushData);

    /**
     * Builds the notification asynchronously and hands it, or null, to the callback.
     */
    void createAssignNotification(PushData pushData, NotificationCallback callback);
}
