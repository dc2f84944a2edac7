/*
 * Dagger factory for InAppInboxEventService: one provider per dependency is stored at
 * construction, and each get() resolves Context, DeviceManager, EventBus, NetworkManager, the
 * inbox producer and the SSLSocketFactory, then calls InAppModule.provideInAppInboxService.
 */
package com.melrerel.internal.di;

import android.content.Context;

import com.melrerel.internal.device.DeviceManager;
import com.melrerel.internal.eventbus.EventBus;
import com.melrerel.internal.inapp.InAppInboxEventService;
import com.melrerel.internal.inapp.api.InAppInboxRequestFactoryProducer;
import com.melrerel.internal.network.NetworkManager;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;
import javax.net.ssl.SSLSocketFactory;

public final class InAppModule_ProvideInAppInboxServiceFactory implements Factory<InAppInboxEventService> {
  private final InAppModule module;

  private final Provider<Context> contextProvider;

  private final Provider<DeviceManager> deviceManagerProvider;

  private final Provider<EventBus> eventBusProvider;

  private final Provider<NetworkManager> networkManagerProvider;

  private final Provider<InAppInboxRequestFactoryProducer> inAppInboxRequestFactoryProducerProvider;

  private final Provider<SSLSocketFactory> sslSocketFactoryProvider;

  public InAppModule_ProvideInAppInboxServiceFactory(InAppModule module, Provider<Context> contextProvider, Provider<DeviceManager> deviceManagerProvider, Provider<EventBus> eventBusProvider, Provider<NetworkManager> networkManagerProvider, Provider<InAppInboxRequestFactoryProducer> inAppInboxRequestFactoryProducerProvider, Provider<SSLSocketFactory> sslSocketFactoryProvider) {
    this.module = module;
    this.contextProvider = contextProvider;
    this.deviceManagerProvider = deviceManagerProvider;
    this.eventBusProvider = eventBusProvider;
    this.networkManagerProvider = networkManagerProvider;
    this.inAppInboxRequestFactoryProducerProvider = inAppInboxRequestFactoryProducerProvider;
    this.sslSocketFactoryProvider = sslSocketFactoryProvider;
  }

  @Override
  public InAppInboxEventService get() {
    // Arguments are evaluated left to right, so an exception from any provider aborts the call
    // before the module method runs.
    return provideInAppInboxService(module, contextProvider.get(), deviceManagerProvider.get(), eventBusProvider.get(), networkManagerProvider.get(), inAppInboxRequestFactoryProducerProvider.get(), sslSocketFactoryProvider.get());
  }

  /**
   * Static entry point matching the constructor's parameter order; every dependency has a distinct
   * type, so misordering fails to compile.
   */
  public static InAppModule_ProvideInAppInboxServiceFactory create(InAppModule module, Provider<Context> contextProvider, Provider<DeviceManager> deviceManagerProvider, Provider<EventBus> eventBusProvider, Provider<NetworkManager> networkManagerProvider, Provider<InAppInboxRequestFactoryProducer> inAppInboxRequestFactoryProducerProvider, Provider<SSLSocketFactory> sslSocketFactoryProvider) {
    return new InAppModule_ProvideInAppInboxServiceFactory(module, contextProvider, deviceManagerProvider, eventBusProvider, networkManagerProvider, inAppInboxRequestFactoryProducerProvider, sslSocketFactoryProvider);
  }

  /**
   * Lets component code call the module directly with already resolved values;
   * Preconditions.checkNotNull turns a null service into a NullPointerException.
   */
  public static InAppInboxEventService provideInAppInboxService(InAppModule instance, Context context, DeviceManager deviceManager, EventBus eventBus, NetworkManager networkManager, InAppInboxRequestFactoryProducer inAppInboxRequestFactoryProducer, SSLSocketFactory sslSocketFactory) {
    return Preconditions.checkNotNull(instance.provideInAppInboxService(context, deviceManager, eventBus, networkManager, inAppInboxRequestFactoryProducer, sslSocketFactory), "Cannot return null from a non-@Nullable @Provides method");
  }
}
