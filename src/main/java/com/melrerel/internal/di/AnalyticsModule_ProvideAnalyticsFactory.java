/*
 * Adapts AnalyticsModule.provideAnalytics to Dagger's Provider interface. It holds one Provider
 * per dependency, and on each get() it pulls a value from every one of them and passes all five to
 * the module. It caches nothing itself, so the @Singleton scope holds only when a component wraps
 * it in a caching provider such as DoubleCheck. The static create method builds the factory, and
 * the static provideAnalytics calls the module directly with ready-made arguments.
 */
package com.melrerel.internal.di;

import com.melrerel.internal.analytics.Analytics;
import com.melrerel.internal.analytics.EventQueue;
import com.melrerel.internal.eventbus.EventBus;
import com.melrerel.internal.network.NetworkManager;
import com.melrerel.internal.network.request.NetworkRequestFactoryProducer;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;
import javax.net.ssl.SSLSocketFactory;

public final class AnalyticsModule_ProvideAnalyticsFactory implements Factory<Analytics> {
  private final AnalyticsModule module;

  private final Provider<EventQueue> eventsQueueProvider;

  private final Provider<NetworkManager> networkManagerProvider;

  private final Provider<EventBus> eventBusProvider;

  private final Provider<NetworkRequestFactoryProducer> networkRequestFactoryProducerProvider;

  private final Provider<SSLSocketFactory> sslSocketFactoryProvider;

  /**
   * Stores the module and the five providers without calling any of them, so constructing the
   * factory resolves no dependency.
   */
  public AnalyticsModule_ProvideAnalyticsFactory(AnalyticsModule module,
      Provider<EventQueue> eventsQueueProvider, Provider<NetworkManager> networkManagerProvider,
      Provider<EventBus> eventBusProvider,
      Provider<NetworkRequestFactoryProducer> networkRequestFactoryProducerProvider,
      Provider<SSLSocketFactory> sslSocketFactoryProvider) {
    this.module = module;
    this.eventsQueueProvider = eventsQueueProvider;
    this.networkManagerProvider = networkManagerProvider;
    this.eventBusProvider = eventBusProvider;
    this.networkRequestFactoryProducerProvider = networkRequestFactoryProducerProvider;
    this.sslSocketFactoryProvider = sslSocketFactoryProvider;
  }

  @Override
  public Analytics get() {
    // Providers are read in parameter order: queue, network manager, event bus, request producer,
    // then socket factory. An exception from an earlier provider stops the later ones from being
    // called.
    return provideAnalytics(module, eventsQueueProvider.get(), networkManagerProvider.get(), eventBusProvider.get(), networkRequestFactoryProducerProvider.get(), sslSocketFactoryProvider.get());
  }

  /**
   * Static entry point a component uses in place of the constructor, with the same argument order.
   */
  public static AnalyticsModule_ProvideAnalyticsFactory create(AnalyticsModule module,
      Provider<EventQueue> eventsQueueProvider, Provider<NetworkManager> networkManagerProvider,
      Provider<EventBus> eventBusProvider,
      Provider<NetworkRequestFactoryProducer> networkRequestFactoryProducerProvider,
      Provider<SSLSocketFactory> sslSocketFactoryProvider) {
    return new AnalyticsModule_ProvideAnalyticsFactory(module, eventsQueueProvider, networkManagerProvider, eventBusProvider, networkRequestFactoryProducerProvider, sslSocketFactoryProvider);
  }

  public static Analytics provideAnalytics(AnalyticsModule instance, EventQueue eventsQueue,
      NetworkManager networkManager, EventBus eventBus, NetworkRequestFactoryProducer requestProducer,
      SSLSocketFactory sslSocketFactory) {
    // If the module returns null, checkNotNull throws a NullPointerException carrying this
    // message, because the @Provides method is not marked @Nullable. A caller of this path
    // therefore never receives a null Analytics.
    return Preconditions.checkNotNull(instance.provideAnalytics(eventsQueue, networkManager, eventBus, requestProducer, sslSocketFactory), "Cannot return null from a non-@Nullable @Provides method");
  }
}
