/*
 * Provider adapter for AppConfigModule.providesAppConfigManager. It keeps a Provider for each of
 * the four dependencies, resolves them all on every get(), and forwards them to the module. The
 * static helpers let a component create the adapter or invoke the module directly. Nothing is
 * cached here.
 */
package com.melrerel.internal.di;

import com.melrerel.internal.eventbus.EventBus;
import com.melrerel.internal.network.NetworkManager;
import com.melrerel.internal.network.request.NetworkRequestFactoryProducer;
import com.melrerel.internal.service.AppConfigManager;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;
import javax.net.ssl.SSLSocketFactory;

public final class AppConfigModule_ProvidesAppConfigManagerFactory implements Factory<AppConfigManager> {
  private final AppConfigModule module;

  private final Provider<EventBus> eventBusProvider;

  private final Provider<NetworkRequestFactoryProducer> networkRequestProducerProvider;

  private final Provider<NetworkManager> networkManagerProvider;

  private final Provider<SSLSocketFactory> sslSocketFactoryProvider;

  /**
   * Only stores references, so the providers may be wired up before their own values can be built.
   */
  public AppConfigModule_ProvidesAppConfigManagerFactory(AppConfigModule module,
      Provider<EventBus> eventBusProvider,
      Provider<NetworkRequestFactoryProducer> networkRequestProducerProvider,
      Provider<NetworkManager> networkManagerProvider,
      Provider<SSLSocketFactory> sslSocketFactoryProvider) {
    this.module = module;
    this.eventBusProvider = eventBusProvider;
    this.networkRequestProducerProvider = networkRequestProducerProvider;
    this.networkManagerProvider = networkManagerProvider;
    this.sslSocketFactoryProvider = sslSocketFactoryProvider;
  }

  @Override
  public AppConfigManager get() {
    // Resolution order follows the module signature: event bus, request producer, network manager,
    // socket factory. A failure in one provider leaves the later ones uncalled.
    return providesAppConfigManager(module, eventBusProvider.get(), networkRequestProducerProvider.get(), networkManagerProvider.get(), sslSocketFactoryProvider.get());
  }

  /**
   * Factory method with the same parameter order as the constructor, used by components to build
   * this adapter.
   */
  public static AppConfigModule_ProvidesAppConfigManagerFactory create(AppConfigModule module,
      Provider<EventBus> eventBusProvider,
      Provider<NetworkRequestFactoryProducer> networkRequestProducerProvider,
      Provider<NetworkManager> networkManagerProvider,
      Provider<SSLSocketFactory> sslSocketFactoryProvider) {
    return new AppConfigModule_ProvidesAppConfigManagerFactory(module, eventBusProvider, networkRequestProducerProvider, networkManagerProvider, sslSocketFactoryProvider);
  }

  public static AppConfigManager providesAppConfigManager(AppConfigModule instance,
      EventBus eventBus, NetworkRequestFactoryProducer networkRequestProducer,
      NetworkManager networkManager, SSLSocketFactory sslSocketFactory) {
    // checkNotNull turns a null result from the module into a NullPointerException with this
    // message, so callers never see a null manager.
    return Preconditions.checkNotNull(instance.providesAppConfigManager(eventBus, networkRequestProducer, networkManager, sslSocketFactory), "Cannot return null from a non-@Nullable @Provides method");
  }
}
