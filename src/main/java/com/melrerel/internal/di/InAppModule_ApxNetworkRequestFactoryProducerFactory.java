/*
 * Dagger factory for the baseUrl-based request producer: get() resolves Configuration and Context
 * from their providers and forwards them to InAppModule.apxNetworkRequestFactoryProducer.
 */
package com.melrerel.internal.di;

import android.content.Context;

import com.melrerel.internal.Configuration;
import com.melrerel.internal.api.request.MelrerelDeviceRequestFactoryProducer;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class InAppModule_ApxNetworkRequestFactoryProducerFactory implements Factory<MelrerelDeviceRequestFactoryProducer> {
  private final InAppModule module;

  private final Provider<Configuration> configProvider;

  private final Provider<Context> contextProvider;

  public InAppModule_ApxNetworkRequestFactoryProducerFactory(InAppModule module, Provider<Configuration> configProvider, Provider<Context> contextProvider) {
    this.module = module;
    this.configProvider = configProvider;
    this.contextProvider = contextProvider;
  }

  @Override
  public MelrerelDeviceRequestFactoryProducer get() {
    return apxNetworkRequestFactoryProducer(module, configProvider.get(), contextProvider.get());
  }

  public static InAppModule_ApxNetworkRequestFactoryProducerFactory create(InAppModule module, Provider<Configuration> configProvider, Provider<Context> contextProvider) {
    return new InAppModule_ApxNetworkRequestFactoryProducerFactory(module, configProvider, contextProvider);
  }

  /**
   * Static so component code can call it without a factory; a null result throws
   * NullPointerException carrying the message below.
   */
  public static MelrerelDeviceRequestFactoryProducer apxNetworkRequestFactoryProducer(InAppModule instance, Configuration config, Context context) {
    return Preconditions.checkNotNull(instance.apxNetworkRequestFactoryProducer(config, context), "Cannot return null from a non-@Nullable @Provides method");
  }
}
