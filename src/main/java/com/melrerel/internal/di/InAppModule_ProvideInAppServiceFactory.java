/*
 * Dagger factory for InAppService: stored providers for Context, EventBus, NetworkManager, the DMC
 * producer and the SSLSocketFactory are resolved on each get() and passed to
 * InAppModule.provideInAppService.
 */
package com.melrerel.internal.di;

import android.content.Context;

import com.melrerel.internal.eventbus.EventBus;
import com.melrerel.internal.inapp.InAppService;
import com.melrerel.internal.inapp.api.DMCDeviceRequestFactoryProducer;
import com.melrerel.internal.network.NetworkManager;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;
import javax.net.ssl.SSLSocketFactory;

public final class InAppModule_ProvideInAppServiceFactory implements Factory<InAppService> {
  private final InAppModule module;

  private final Provider<Context> contextProvider;

  private final Provider<EventBus> eventBusProvider;

  private final Provider<NetworkManager> networkManagerProvider;

  private final Provider<DMCDeviceRequestFactoryProducer> dmcNetworkRequestProducerProvider;

  private final Provider<SSLSocketFactory> sslSocketFactoryProvider;

  public InAppModule_ProvideInAppServiceFactory(InAppModule module, Provider<Context> contextProvider, Provider<EventBus> eventBusProvider, Provider<NetworkManager> networkManagerProvider, Provider<DMCDeviceRequestFactoryProducer> dmcNetworkRequestProducerProvider, Provider<SSLSocketFactory> sslSocketFactoryProvider) {
    this.module = module;
    this.contextProvider = contextProvider;
    this.eventBusProvider = eventBusProvider;
    this.networkManagerProvider = networkManagerProvider;
    this.dmcNetworkRequestProducerProvider = dmcNetworkRequestProducerProvider;
    this.sslSocketFactoryProvider = sslSocketFactoryProvider;
  }

  /**
   * No caching here: each call constructs a new InAppService through the module, and singleton
   * sharing depends on the component's scoping.
   */
  @Override
  public InAppService get() {
    return provideInAppService(module, contextProvider.get(), eventBusProvider.get(), networkManagerProvider.get(), dmcNetworkRequestProducerProvider.get(), sslSocketFactoryProvider.get());
  }

  /**
   * Static constructor taking the providers in the same order as the instance constructor.
   */
  public static InAppModule_ProvideInAppServiceFactory create(InAppModule module, Provider<Context> contextProvider, Provider<EventBus> eventBusProvider, Provider<NetworkManager> networkManagerProvider, Provider<DMCDeviceRequestFactoryProducer> dmcNetworkRequestProducerProvider, Provider<SSLSocketFactory> sslSocketFactoryProvider) {
    return new InAppModule_ProvideInAppServiceFactory(module, contextProvider, eventBusProvider, networkManagerProvider, dmcNetworkRequestProducerProvider, sslSocketFactoryProvider);
  }

  /**
   * Also usable without a factory instance; returns the module's service unchanged or throws
   * NullPointerException with the message when it is null.
   */
  public static InAppService provideInAppService(InAppModule instance, Context context, EventBus eventBus, NetworkManager networkManager, DMCDeviceRequestFactoryProducer dmcNetworkRequestProducer, SSLSocketFactory sslSocketFactory) {
    return Preconditions.checkNotNull(instance.provideInAppService(context, eventBus, networkManager, dmcNetworkRequestProducer, sslSocketFactory), "Cannot return null from a non-@Nullable @Provides method");
  }
}
