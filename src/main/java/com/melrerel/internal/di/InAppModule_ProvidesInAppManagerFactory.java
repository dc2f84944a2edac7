/*
 * Assembles an InAppManager from an EventBus, a Context and five service objects, each taken from
 * its own provider and handed to InAppModule.providesInAppManager. Two of those services have the
 * same types produced elsewhere in this package: StatisticsEventService by
 * InAppModule_ProvideStatisticsServiceFactory and NativeInAppEventService by
 * InAppModule_ProvideNativeInAppEventServiceFactory. Calling get therefore triggers the whole
 * chain of provider lookups below the manager. No instance is kept here, so repeated get calls
 * produce a fresh module call each time.
 */
package com.melrerel.internal.di;

import android.content.Context;

import com.melrerel.internal.eventbus.EventBus;
import com.melrerel.internal.inapp.DeviceInfoDMCService;
import com.melrerel.internal.inapp.InAppEventService;
import com.melrerel.internal.inapp.InAppInboxEventService;
import com.melrerel.internal.inapp.InAppManager;
import com.melrerel.internal.inapp.NativeInAppEventService;
import com.melrerel.internal.inapp.StatisticsEventService;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class InAppModule_ProvidesInAppManagerFactory implements Factory<InAppManager> {
  /**
   * Module whose providesInAppManager method builds the manager; the static proxy dereferences it,
   * so it must be non-null.
   */
  private final InAppModule module;

  /**
   * EventBus comes first here, ahead of Context, which differs from the service factories where
   * Context leads; the order must match the module method's parameters.
   */
  private final Provider<EventBus> eventBusProvider;

  private final Provider<Context> contextProvider;

  private final Provider<DeviceInfoDMCService> deviceInfoDMCServiceProvider;

  private final Provider<InAppEventService> inAppEventServiceProvider;

  private final Provider<InAppInboxEventService> inAppInboxEventServiceProvider;

  private final Provider<StatisticsEventService> statisticsEventServiceProvider;

  /**
   * Last argument to the module; resolving it can build the native in-app service through its own
   * providers.
   */
  private final Provider<NativeInAppEventService> nativeInAppEventServiceProvider;

  public InAppModule_ProvidesInAppManagerFactory(InAppModule module,
      Provider<EventBus> eventBusProvider, Provider<Context> contextProvider,
      Provider<DeviceInfoDMCService> deviceInfoDMCServiceProvider,
      Provider<InAppEventService> inAppEventServiceProvider,
      Provider<InAppInboxEventService> inAppInboxEventServiceProvider,
      Provider<StatisticsEventService> statisticsEventServiceProvider,
      Provider<NativeInAppEventService> nativeInAppEventServiceProvider) {
    this.module = module;
    this.eventBusProvider = eventBusProvider;
    this.contextProvider = contextProvider;
    this.deviceInfoDMCServiceProvider = deviceInfoDMCServiceProvider;
    this.inAppEventServiceProvider = inAppEventServiceProvider;
    this.inAppInboxEventServiceProvider = inAppInboxEventServiceProvider;
    this.statisticsEventServiceProvider = statisticsEventServiceProvider;
    this.nativeInAppEventServiceProvider = nativeInAppEventServiceProvider;
  }

  @Override public InAppManager get() {
    // All seven providers are called in the order shown before the module runs, so every service
    // exists before the manager is built, and a failure in any provider aborts the build.
    return providesInAppManager(module, eventBusProvider.get(), contextProvider.get(), deviceInfoDMCServiceProvider.get(), inAppEventServiceProvider.get(), inAppInboxEventServiceProvider.get(), statisticsEventServiceProvider.get(), nativeInAppEventServiceProvider.get());
  }

  public static InAppModule_ProvidesInAppManagerFactory create(InAppModule module,
      Provider<EventBus> eventBusProvider, Provider<Context> contextProvider,
      Provider<DeviceInfoDMCService> deviceInfoDMCServiceProvider,
      Provider<InAppEventService> inAppEventServiceProvider,
      Provider<InAppInboxEventService> inAppInboxEventServiceProvider,
      Provider<StatisticsEventService> statisticsEventServiceProvider,
      Provider<NativeInAppEventService> nativeInAppEventServiceProvider) {
    return new InAppModule_ProvidesInAppManagerFactory(module, eventBusProvider, contextProvider, deviceInfoDMCServiceProvider, inAppEventServiceProvider, inAppInboxEventServiceProvider, statisticsEventServiceProvider, nativeInAppEventServiceProvider);
  }

  /**
   * Proxies {@link InAppModule#providesInAppManager(EventBus, Context, DeviceInfoDMCService, InAppEventService, InAppInboxEventService, StatisticsEventService, NativeInAppEventService)}.
   */
  public static InAppManager providesInAppManager(InAppModule instance, EventBus eventBus, Context context, DeviceInfoDMCService deviceInfoDMCService, InAppEventService inAppEventService, InAppInboxEventService inAppInboxEventService, StatisticsEventService statisticsEventService, NativeInAppEventService nativeInAppEventService) {
    // The non-null check turns a null manager from the module into a NullPointerException with
    // this message.
    return Preconditions.checkNotNull(instance.providesInAppManager(eventBus, context, deviceInfoDMCService, inAppEventService, inAppInboxEventService, statisticsEventService, nativeInAppEventService), "Cannot return null from a non-@Nullable @Provides method");
  }
}
