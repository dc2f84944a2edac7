/*
 * Dagger factory for the cepURL-based DMC producer: each get() fetches Configuration and Context
 * and hands them to InAppModule.dmcNetworkRequestFactoryProducer, whose result feeds InAppService,
 * InAppEventService and NativeInAppEventService.
 */
package com.melrerel.internal.di;

import android.content.Context;

import com.melrerel.internal.Configuration;
import com.melrerel.internal.inapp.api.DMCDeviceRequestFactoryProducer;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class InAppModule_DmcNetworkRequestFactoryProducerFactory implements Factory<DMCDeviceRequestFactoryProducer> {
  private final InAppModule module;

  private final Provider<Configuration> configProvider;

  private final Provider<Context> contextProvider;

  public InAppModule_DmcNetworkRequestFactoryProducerFactory(InAppModule module, Provider<Configuration> configProvider, Provider<Context> contextProvider) {
    this.module = module;
    this.configProvider = configProvider;
    this.contextProvider = contextProvider;
  }

  @Override
  public DMCDeviceRequestFactoryProducer get() {
    return dmcNetworkRequestFactoryProducer(module, configProvider.get(), contextProvider.get());
  }

  /**
   * Plain static constructor so component code can create the factory without naming its
   * constructor.
   */
  public static InAppModule_DmcNetworkRequestFactoryProducerFactory create(InAppModule module, Provider<Configuration> configProvider, Provider<Context> contextProvider) {
    return new InAppModule_DmcNetworkRequestFactoryProducerFactory(module, configProvider, contextProvider);
  }

  /**
   * Preconditions.checkNotNull returns the producer unchanged, or throws NullPointerException with
   * the message if the module method returned null.
   */
  public static DMCDeviceRequestFactoryProducer dmcNetworkRequestFactoryProducer(InAppModule instance, Configuration config, Context context) {
    return Preconditions.checkNotNull(instance.dmcNetworkRequestFactoryProducer(config, context), "Cannot return null from a non-@Nullable @Provides method");
  }
}
