/*
 * Supplies an InAppEventService by taking one value from each of six providers and passing them,
 * with the module, to InAppModule.provideInAppEventService. The factory keeps no instance, so each
 * get returns whatever the module method builds, and any scoping must come from whoever wraps this
 * factory. A null result from the module fails with a NullPointerException carrying the message
 * shown, rather than reaching the caller.
 */
package com.melrerel.internal.di;

import android.content.Context;

import com.melrerel.internal.device.DeviceManager;
import com.melrerel.internal.eventbus.EventBus;
import com.melrerel.internal.inapp.InAppEventService;
import com.melrerel.internal.inapp.api.DMCDeviceRequestFactoryProducer;
import com.melrerel.internal.network.NetworkManager;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;
import javax.net.ssl.SSLSocketFactory;

public final class InAppModule_ProvideInAppEventServiceFactory implements Factory<InAppEventService> {
  /**
   * The module instance whose provideInAppEventService method builds the service.
   */
  private final InAppModule module;

  private final Provider<Context> contextProvider;

  private final Provider<DeviceManager> deviceManagerProvider;

  private final Provider<EventBus> eventBusProvider;

  private final Provider<NetworkManager> networkManagerProvider;

  private final Provider<DMCDeviceRequestFactoryProducer> dmcNetworkRequestProducerProvider;

  private final Provider<SSLSocketFactory> sslSocketFactoryProvider;

  /**
   * Only stores the module and providers; nothing is resolved until get.
   */
  public InAppModule_ProvideInAppEventServiceFactory(InAppModule module, Provider<Context> contextProvider, Provider<DeviceManager> deviceManagerProvider, Provider<EventBus> eventBusProvider, Provider<NetworkManager> networkManagerProvider, Provider<DMCDeviceRequestFactoryProducer> dmcNetworkRequestProducerProvider, Provider<SSLSocketFactory> sslSocketFactoryProvider) {
    this.module = module;
    this.contextProvider = contextProvider;
    this.deviceManagerProvider = deviceManagerProvider;
    this.eventBusProvider = eventBusProvider;
    this.networkManagerProvider = networkManagerProvider;
    this.dmcNetworkRequestProducerProvider = dmcNetworkRequestProducerProvider;
    this.sslSocketFactoryProvider = sslSocketFactoryProvider;
  }

  @Override
  public InAppEventService get() {
    // Providers are read in parameter order on every call, so any work they do happens in that
    // order each time.
    return provideInAppEventService(module, contextProvider.get(), deviceManagerProvider.get(), eventBusProvider.get(), networkManagerProvider.get(), dmcNetworkRequestProducerProvider.get(), sslSocketFactoryProvider.get());
  }

  /**
   * Static entry that builds the factory, equivalent to calling the constructor.
   */
  public static InAppModule_ProvideInAppEventServiceFactory create(InAppModule module, Provider<Context> contextProvider, Provider<DeviceManager> deviceManagerProvider, Provider<EventBus> eventBusProvider, Provider<NetworkManager> networkManagerProvider, Provider<DMCDeviceRequestFactoryProducer> dmcNetworkRequestProducerProvider, Provider<SSLSocketFactory> sslSocketFactoryProvider) {
    return new InAppModule_ProvideInAppEventServiceFactory(module, contextProvider, deviceManagerProvider, eventBusProvider, networkManagerProvider, dmcNetworkRequestProducerProvider, sslSocketFactoryProvider);
  }

  /**
   * Static form usable without a factory instance: it calls the module method directly and applies
   * the same null check.
   */
  public static InAppEventService provideInAppEventService(InAppModule instance, Context context, DeviceManager deviceManager, EventBus eventBus, NetworkManager networkManager, DMCDeviceRequestFactoryProducer dmcNetworkRequestProducer, SSLSocketFactory sslSocketFactory) {
    return Preconditions.checkNotNull(instance.provideInAppEventService(context, deviceManager, eventBus, networkManager, dmcNetworkRequestProducer, sslSocketFactory), "Cannot return null from a non-@Nullable @Provides method");
  }
}
