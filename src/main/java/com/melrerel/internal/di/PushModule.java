/*
 * Declares how PushManager and its NotificationCreatorFactory are built. The creator factory comes
 * from Context and Configuration, and PushManager then takes that factory together with the
 * DeviceManager.
 */
package com.melrerel.internal.di;

import android.content.Context;

import com.melrerel.internal.Configuration;
import com.melrerel.internal.device.DeviceManager;
import com.melrerel.internal.push.NotificationCreatorFactory;
import com.melrerel.internal.push.PushManager;
import com.melrerel.internal.push.notification.DefaultNotificationCreatorFactory;

import dagger.Module;
import dagger.Provides;

import javax.inject.Singleton;

@Module
public class PushModule {

    @Singleton
    @Provides
    public PushManager providesPushManager(final DeviceManager deviceManager,
                                           final NotificationCreatorFactory notificationCreatorFactory) {
        return new PushManager(deviceManager, notificationCreatorFactory);
    }

    /**
     * The DefaultNotificationCreatorFactory chosen here is what PushManager receives through
     * providesPushManager above.
     */
    @Singleton
    @Provides
    public NotificationCreatorFactory providesNotificationCreatorFactory(Context context, Configuration configuration) {
        return new DefaultNotificationCreatorFactory(context, configuration);
    }
}
