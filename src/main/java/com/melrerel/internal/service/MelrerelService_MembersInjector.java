package com.melrerel.internal.service;

import com.melrerel.internal.analytics.Analytics;
import com.melrerel.internal.device.DeviceManager;
import com.melrerel.internal.eventbus.EventBus;
import com.melrerel.internal.geo.GeoManager;
import com.melrerel.internal.inapp.InAppManager;
import com.melrerel.internal.lifecycle.SdkLifecycleManager;
import com.melrerel.internal.push.PushManager;

import dagger.MembersInjector;

import javax.inject.Provider;

/**
 * Fills the eight manager fields of a MelrerelService from Dagger providers. The constructor or
 * create stores one Provider per field. injectMembers then calls each provider's get once and
 * assigns the result, in the order event bus, device, lifecycle, analytics, app config, push, geo,
 * in-app. The static inject methods set one field each by direct assignment, so these fields of
 * MelrerelService must be reachable from this package.
 */
public final class MelrerelService_MembersInjector implements MembersInjector<MelrerelService> {
  /**
   * Providers are kept instead of values, so nothing is obtained until injectMembers runs. Whether
   * repeated injections share an object depends on each provider's scope.
   */
  private final Provider<EventBus> eventBusProvider;

  private final Provider<DeviceManager> deviceManagerProvider;

  private final Provider<SdkLifecycleManager> sdkLifecycleManagerProvider;

  private final Provider<Analytics> analyticsProvider;

  private final Provider<AppConfigManager> appConfigManagerProvider;

  private final Provider<PushManager> pushManagerProvider;

  private final Provider<GeoManager> geoManagerProvider;

  private final Provider<InAppManager> inAppManagerProvider;

  /**
   * Every parameter has a distinct Provider type, so passing arguments in the wrong order fails to
   * compile instead of wiring the wrong manager.
   */
  public MelrerelService_MembersInjector(Provider<EventBus> eventBusProvider,
      Provider<DeviceManager> deviceManagerProvider,
      Provider<SdkLifecycleManager> sdkLifecycleManagerProvider,
      Provider<Analytics> analyticsProvider,
      Provider<AppConfigManager> appConfigManagerProvider,
      Provider<PushManager> pushManagerProvider,
      Provider<GeoManager> geoManagerProvider,
      Provider<InAppManager> inAppManagerProvider) {
    this.eventBusProvider = eventBusProvider;
    this.deviceManagerProvider = deviceManagerProvider;
    this.sdkLifecycleManagerProvider = sdkLifecycleManagerProvider;
    this.analyticsProvider = analyticsProvider;
    this.appConfigManagerProvider = appConfigManagerProvider;
    this.pushManagerProvider = pushManagerProvider;
    this.geoManagerProvider = geoManagerProvider;
    this.inAppManagerProvider = inAppManagerProvider;
  }

  /**
   * A static factory that does the same as the constructor, for callers that take a
   * MembersInjector.
   */
  public static MembersInjector<MelrerelService> create(Provider<EventBus> eventBusProvider,
      Provider<DeviceManager> deviceManagerProvider,
      Provider<SdkLifecycleManager> sdkLifecycleManagerProvider,
      Provider<Analytics> analyticsProvider,
      Provider<AppConfigManager> appConfigManagerProvider,
      Provider<PushManager> pushManagerProvider,
      Provider<GeoManager> geoManagerProvider,
      Provider<InAppManager> inAppManagerProvider) {
    return new MelrerelService_MembersInjector(eventBusProvider, deviceManagerProvider, sdkLifecycleManagerProvider, analyticsProvider, appConfigManagerProvider, pushManagerProvider, geoManagerProvider, inAppManagerProvider);
  }

  @Override
  public void injectMembers(MelrerelService instance) {
    // Each get comes just before its own assignment. If one provider throws, the fields before it
    // are already set and the ones after it keep their old values.
    injectEventBus(instance, eventBusProvider.get());
    injectDeviceManager(instance, deviceManagerProvider.get());
    injectSdkLifecycleManager(instance, sdkLifecycleManagerProvider.get());
    injectAnalytics(instance, analyticsProvider.get());
    injectAppConfigManager(instance, appConfigManagerProvider.get());
    injectPushManager(instance, pushManagerProvider.get());
    injectGeoManager(instance, geoManagerProvider.get());
    injectInAppManager(instance, inAppManagerProvider.get());
  }

  /**
   * There is no null check, so passing null clears the field on the service.
   */
  public static void injectEventBus(MelrerelService instance, EventBus eventBus) {
    instance.eventBus = eventBus;
  }

  public static void injectDeviceManager(MelrerelService instance, DeviceManager deviceManager) {
    instance.deviceManager = deviceManager;
  }

  public static void injectSdkLifecycleManager(MelrerelService instance,
      SdkLifecycleManager sdkLifecycleManager) {
    instance.sdkLifecycleManager = sdkLifecycleManager;
  }

  public static void injectAnalytics(MelrerelService instance, Analytics analytics) {
    instance.analytics = analytics;
  }

  public static void injectAppConfigManager(MelrerelService instance,
      AppConfigManager appConfigManager) {
    instance.appConfigManager = appConfigManager;
  }

  public static void injectPushManager(MelrerelService instance, PushManager pushManager) {
    instance.pushManager = pushManager;
  }

  public static void injectGeoManager(MelrerelService instance, GeoManager geoManager) {
    instance.geoManager = geoManager;
  }

  public static void injectInAppManager(MelrerelService instance, InAppManager inAppManager) {
    instance.inAppManager = inAppManager;
  }
}
