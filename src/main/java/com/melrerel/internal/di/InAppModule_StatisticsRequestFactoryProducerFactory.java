/*
 * Produces a StatisticsRequestFactoryProducer by resolving a Configuration and a Context and
 * passing both to InAppModule.statisticsRequestFactoryProducer. Its output has the type that the
 * statistics service factory expects as its producer argument. Nothing is cached, so each get call
 * asks the module again.
 */
package com.melrerel.internal.di;

import android.content.Context;

import com.melrerel.internal.Configuration;
import com.melrerel.internal.inapp.api.StatisticsRequestFactoryProducer;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class InAppModule_StatisticsRequestFactoryProducerFactory implements Factory<StatisticsRequestFactoryProducer> {
  private final InAppModule module;

  private final Provider<Configuration> configProvider;

  private final Provider<Context> contextProvider;

  public InAppModule_StatisticsRequestFactoryProducerFactory(InAppModule module,
      Provider<Configuration> configProvider, Provider<Context> contextProvider) {
    this.module = module;
    this.configProvider = configProvider;
    this.contextProvider = contextProvider;
  }

  @Override public StatisticsRequestFactoryProducer get() {
    // Configuration is resolved before Context, matching the module method's parameter order.
    return statisticsRequestFactoryProducer(module, configProvider.get(), contextProvider.get());
  }

  public static InAppModule_StatisticsRequestFactoryProducerFactory create(InAppModule module,
      Provider<Configuration> configProvider, Provider<Context> contextProvider) {
    return new InAppModule_StatisticsRequestFactoryProducerFactory(module, configProvider, contextProvider);
  }

  /**
   * Proxies {@link InAppModule#statisticsRequestFactoryProducer(Configuration, Context)}.
   */
  public static StatisticsRequestFactoryProducer statisticsRequestFactoryProducer(InAppModule instance, Configuration config, Context context) {
    // Throws a NullPointerException with this message if the module returns null, so dependents
    // never receive a null producer.
    return Preconditions.checkNotNull(instance.statisticsRequestFactoryProducer(config, context), "Cannot return null from a non-@Nullable @Provides method");
  }
}
