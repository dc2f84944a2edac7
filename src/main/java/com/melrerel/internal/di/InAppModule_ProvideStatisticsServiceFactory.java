/*
 * Builds a StatisticsEventService by resolving the Context, DeviceManager, EventBus,
 * NetworkManager, StatisticsRequestFactoryProducer and SSLSocketFactory providers, then passing
 * them to InAppModule.provideStatisticsService. The shape matches the native in-app event factory
 * except for the request factory producer. The StatisticsRequestFactoryProducer argument has the
 * same type that InAppModule_StatisticsRequestFactoryProducerFactory yields. Each get call builds
 * through the module again, with no caching in this class.
 */
package com.melrerel.internal.di;

import android.content.Context;

import com.melrerel.internal.device.DeviceManager;
import com.melrerel.internal.eventbus.EventBus;
import com.melrerel.internal.inapp.StatisticsEventService;
import com.melrerel.internal.inapp.api.StatisticsRequestFactoryProducer;
import com.melrerel.internal.network.NetworkManager;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;
import javax.net.ssl.SSLSocketFactory;

public final class InAppModule_ProvideStatisticsServiceFactory implements Factory<StatisticsEventService> {
  /**
   * Module instance the static proxy invokes; must be non-null.
   */
  private final InAppModule module;

  private final Provider<Context> contextProvider;

  private final Provider<DeviceManager> deviceManagerProvider;

  private final Provider<EventBus> eventBusProvider;

  private final Provider<NetworkManager> networkManagerProvider;

  /**
   * Provider for the request factory producer that the module receives as its fifth argument.
   */
  private final Provider<StatisticsRequestFactoryProducer> statisticsRequestFactoryProducerProvider;

  private final Provider<SSLSocketFactory> sslSocketFactoryProvider;

  public InAppModule_ProvideStatisticsServiceFactory(InAppModule module,
      Provider<Context> contextProvider, Provider<DeviceManager> deviceManagerProvider,
      Provider<EventBus> eventBusProvider, Provider<NetworkManager> networkManagerProvider,
      Provider<StatisticsRequestFactoryProducer> statisticsRequestFactoryProducerProvider,
      Provider<SSLSocketFactory> sslSocketFactoryProvider) {
    this.module = module;
    this.contextProvider = contextProvider;
    this.deviceManagerProvider = deviceManagerProvider;
    this.eventBusProvider = eventBusProvider;
    this.networkManagerProvider = networkManagerProvider;
    this.statisticsRequestFactoryProducerProvider = statisticsRequestFactoryProducerProvider;
    this.sslSocketFactoryProvider = sslSocketFactoryProvider;
  }

  @Override public StatisticsEventService get() {
    // Arguments are evaluated in declaration order, from Context through SSLSocketFactory, so an
    // exception in one provider skips the rest and the module is not called.
    return provideStatisticsService(module, contextProvider.get(), deviceManagerProvider.get(), eventBusProvider.get(), networkManagerProvider.get(), statisticsRequestFactoryProducerProvider.get(), sslSocketFactoryProvider.get());
  }

  public static InAppModule_ProvideStatisticsServiceFactory create(InAppModule module,
      Provider<Context> contextProvider, Provider<DeviceManager> deviceManagerProvider,
      Provider<EventBus> eventBusProvider, Provider<NetworkManager> networkManagerProvider,
      Provider<StatisticsRequestFactoryProducer> statisticsRequestFactoryProducerProvider,
      Provider<SSLSocketFactory> sslSocketFactoryProvider) {
    // Equivalent to the constructor; resolves nothing until get is called.
    return new InAppModule_ProvideStatisticsServiceFactory(module, contextProvider, deviceManagerProvider, eventBusProvider, networkManagerProvider, statisticsRequestFactoryProducerProvider, sslSocketFactoryProvider);
  }

  /**
   * Proxies {@link InAppModule#provideStatisticsService(Context, DeviceManager, EventBus, NetworkManager, StatisticsRequestFactoryProducer, SSLSocketFactory)}.
   */
  public static StatisticsEventService provideStatisticsService(InAppModule instance, Context context, DeviceManager deviceManager, EventBus eventBus, NetworkManager networkManager, StatisticsRequestFactoryProducer statisticsRequestFactoryProducer, SSLSocketFactory sslSocketFactory) {
    // A null result from the module becomes a NullPointerException carrying this message, rather
    // than a null service.
    return Preconditions.checkNotNull(instance.provideStatisticsService(context, deviceManager, eventBus, networkManager, statisticsRequestFactoryProducer, sslSocketFactory), "Cannot return null from a non-@Nullable @Provides method");
  }
}
