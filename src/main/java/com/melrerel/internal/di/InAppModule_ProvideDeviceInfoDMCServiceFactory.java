/*
 * Dagger factory for DeviceInfoDMCService: it stores one provider per dependency and, on each
 * get(), resolves all five and passes them to InAppModule.provideDeviceInfoDMCService together
 * with the module instance.
 */
package com.melrerel.internal.di;

import android.content.Context;

import com.melrerel.internal.api.request.MelrerelDeviceRequestFactoryProducer;
import com.melrerel.internal.eventbus.EventBus;
import com.melrerel.internal.inapp.DeviceInfoDMCService;
import com.melrerel.internal.network.NetworkManager;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;
import javax.net.ssl.SSLSocketFactory;

public final class InAppModule_ProvideDeviceInfoDMCServiceFactory implements Factory<DeviceInfoDMCService> {
  private final InAppModule module;

  private final Provider<Context> contextProvider;

  private final Provider<EventBus> eventBusProvider;

  private final Provider<NetworkManager> networkManagerProvider;

  private final Provider<MelrerelDeviceRequestFactoryProducer> apxnetworkRequestProducerProvider;

  private final Provider<SSLSocketFactory> sslSocketFactoryProvider;

  public InAppModule_ProvideDeviceInfoDMCServiceFactory(InAppModule module, Provider<Context> contextProvider, Provider<EventBus> eventBusProvider, Provider<NetworkManager> networkManagerProvider, Provider<MelrerelDeviceRequestFactoryProducer> apxnetworkRequestProducerProvider, Provider<SSLSocketFactory> sslSocketFactoryProvider) {
    this.module = module;
    this.contextProvider = contextProvider;
    this.eventBusProvider = eventBusProvider;
    this.networkManagerProvider = networkManagerProvider;
    this.apxnetworkRequestProducerProvider = apxnetworkRequestProducerProvider;
    this.sslSocketFactoryProvider = sslSocketFactoryProvider;
  }

  @Override
  public DeviceInfoDMCService get() {
    // Arguments are evaluated left to right, so Context, EventBus, NetworkManager, the producer
    // and the SSLSocketFactory are resolved in that order, and a provider may construct its object
    // on first use.
    return provideDeviceInfoDMCService(module, contextProvider.get(), eventBusProvider.get(), networkManagerProvider.get(), apxnetworkRequestProducerProvider.get(), sslSocketFactoryProvider.get());
  }

  /**
   * Parameter order matches the constructor and the module method; all six types differ, so a
   * wrong order fails to compile.
   */
  public static InAppModule_ProvideDeviceInfoDMCServiceFactory create(InAppModule module, Provider<Context> contextProvider, Provider<EventBus> eventBusProvider, Provider<NetworkManager> networkManagerProvider, Provider<MelrerelDeviceRequestFactoryProducer> apxnetworkRequestProducerProvider, Provider<SSLSocketFactory> sslSocketFactoryProvider) {
    return new InAppModule_ProvideDeviceInfoDMCServiceFactory(module, contextProvider, eventBusProvider, networkManagerProvider, apxnetworkRequestProducerProvider, sslSocketFactoryProvider);
  }

  /**
   * Null from the module method becomes a NullPointerException with this message, so a failure
   * surfaces at injection instead of inside the service.
   */
  public static DeviceInfoDMCService provideDeviceInfoDMCService(InAppModule instance, Context context, EventBus eventBus, NetworkManager networkManager, MelrerelDeviceRequestFactoryProducer apxnetworkRequestProducer, SSLSocketFactory sslSocketFactory) {
    return Preconditions.checkNotNull(instance.provideDeviceInfoDMCService(context, eventBus, networkManager, apxnetworkRequestProducer, sslSocketFactory), "Cannot return null from a non-@Nullable @Provides method");
  }
}
