/*
 * Wraps a DeviceManager for push token and enable-state calls, and a NotificationCreatorFactory
 * for choosing how notifications are built. The default creator is fetched once in the constructor
 * and cached, while the per-push variant asks the factory again on every call.
 */
package com.melrerel.internal.push;

import com.melrerel.internal.device.DeviceManager;
import com.melrerel.internal.logger.Logger;
import com.melrerel.internal.logger.LoggerFactory;
import com.melrerel.internal.model.Device;
import com.melrerel.push.NotificationCreator;
import com.melrerel.push.PushData;

public class PushManager {
    private final DeviceManager deviceManager;
    private final NotificationCreatorFactory notificationCreatorFactory;
    /**
     * Set once in the constructor; no method here replaces it.
     */
    private NotificationCreator notificationCreator;

    private final Logger devLog = LoggerFactory.getDevLogger();

    public PushManager(DeviceManager deviceManager, NotificationCreatorFactory notificationCreatorFactory) {
        this.deviceManager = deviceManager;
        this.notificationCreatorFactory = notificationCreatorFactory;
         notificationCreator = notificationCreatorFactory.getDefaultNotificationCreator();
         devLog.d("Notification creator:", this.notificationCreator);
    }

    public void updateToken(String token) {
        // Only updateToken checks for a missing device manager; the other delegating methods call
        // it directly.
        if (deviceManager == null)
            return;

        deviceManager.setPushToken(token);
    }

    public boolean isPushEnabled() {
        return deviceManager.isPushEnabled();
    }

    public Device getDevice() {
        return deviceManager.getDevice();
    }

    public  void setPushEnabled(boolean pushEnabled) {
        deviceManager.setPushEnabled(pushEnabled);
    }

    public  NotificationCreator getNotificationCreator() {
        return notificationCreator;

    }

    /**
     * Returns the rich creator for this push; the stored default creator is kept.
     */
    public NotificationCreator getNotificationCreator(PushData data) {
        return notificationCreatorFactory.getRichNotificationCreator(data);

    }
}
