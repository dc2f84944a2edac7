/*
 * Dagger factory for the inbox request producer: get() pulls Configuration and Context and calls
 * InAppModule.inAppInboxRequestFactoryProducer, which reads the device ID and builds a producer
 * over config.cepURL.
 */
package com.melrerel.internal.di;

import android.content.Context;

import com.melrerel.internal.Configuration;
import com.melrerel.internal.inapp.api.InAppInboxRequestFactoryProducer;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class InAppModule_InAppInboxRequestFactoryProducerFactory implements Factory<InAppInboxRequestFactoryProducer> {
  private final InAppModule module;

  private final Provider<Configuration> configProvider;

  private final Provider<Context> contextProvider;

  public InAppModule_InAppInboxRequestFactoryProducerFactory(InAppModule module, Provider<Configuration> configProvider, Provider<Context> contextProvider) {
    this.module = module;
    this.configProvider = configProvider;
    this.contextProvider = contextProvider;
  }

  /**
   * Each call reaches the module method, which calls DeviceIdProducer.getId again; if the
   * component does not cache this factory's result, every call repeats that read.
   */
  @Override
  public InAppInboxRequestFactoryProducer get() {
    return inAppInboxRequestFactoryProducer(module, configProvider.get(), contextProvider.get());
  }

  public static InAppModule_InAppInboxRequestFactoryProducerFactory create(InAppModule module, Provider<Configuration> configProvider, Provider<Context> contextProvider) {
    return new InAppModule_InAppInboxRequestFactoryProducerFactory(module, configProvider, contextProvider);
  }

  /**
   * Fails with NullPointerException rather than let a null producer reach InAppInboxEventService.
   */
  public static InAppInboxRequestFactoryProducer inAppInboxRequestFactoryProducer(InAppModule instance, Configuration config, Context context) {
    return Preconditions.checkNotNull(instance.inAppInboxRequestFactoryProducer(config, context), "Cannot return null from a non-@Nullable @Provides method");
  }
}
