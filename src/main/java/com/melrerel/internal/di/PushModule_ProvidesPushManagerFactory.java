/*
 * Produces the PushManager from a PushModule, a DeviceManager provider and a
 * NotificationCreatorFactory provider. get() fetches both dependencies, device manager first, and
 * passes them to PushModule.providesPushManager, which constructs a new PushManager each time. The
 * notification creator that PushModule.providesNotificationCreatorFactory chooses arrives through
 * the second provider.
 */
package com.melrerel.internal.di;

import com.melrerel.internal.device.DeviceManager;
import com.melrerel.internal.push.NotificationCreatorFactory;
import com.melrerel.internal.push.PushManager;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class PushModule_ProvidesPushManagerFactory implements Factory<PushManager> {
  private final PushModule module;

  private final Provider<DeviceManager> deviceManagerProvider;

  private final Provider<NotificationCreatorFactory> notificationCreatorFactoryProvider;

  public PushModule_ProvidesPushManagerFactory(PushModule module, Provider<DeviceManager> deviceManagerProvider, Provider<NotificationCreatorFactory> notificationCreatorFactoryProvider) {
    this.module = module;
    this.deviceManagerProvider = deviceManagerProvider;
    this.notificationCreatorFactoryProvider = notificationCreatorFactoryProvider;
  }

  @Override
  public PushManager get() {
    return providesPushManager(module, deviceManagerProvider.get(), notificationCreatorFactoryProvider.get());
  }

  public static PushModule_ProvidesPushManagerFactory create(PushModule module, Provider<DeviceManager> deviceManagerProvider, Provider<NotificationCreatorFactory> notificationCreatorFactoryProvider) {
    return new PushModule_ProvidesPushManagerFactory(module, deviceManagerProvider, notificationCreatorFactoryProvider);
  }

  /**
   * Usable without a factory instance; a null from the module becomes a NullPointerException with
   * the fixed message.
   */
  public static PushManager providesPushManager(PushModule instance, DeviceManager deviceManager, NotificationCreatorFactory notificationCreatorFactory) {
    return Preconditions.checkNotNull(instance.providesPushManager(deviceManager, notificationCreatorFactory), "Cannot return null from a non-@Nullable @Provides method");
  }
}
