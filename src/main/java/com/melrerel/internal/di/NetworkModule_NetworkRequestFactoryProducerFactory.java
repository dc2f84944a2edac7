/*
 * Exposes NetworkModule.networkRequestFactoryProducer as a Factory so that NetworkManager can
 * receive a NetworkRequestFactoryProducer. The get method resolves the concrete producer and
 * passes it through the module, and the static proxy applies the non-null check. No state is held
 * beyond the module and one provider.
 */
package com.melrerel.internal.di;

import com.melrerel.internal.api.request.MelrerelDeviceRequestFactoryProducer;
import com.melrerel.internal.network.request.NetworkRequestFactoryProducer;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

/**
 * Yields the NetworkRequestFactoryProducer binding by passing the
 * MelrerelDeviceRequestFactoryProducer through the module. The result is the very object the
 * provider returned.
 */
public final class NetworkModule_NetworkRequestFactoryProducerFactory implements Factory<NetworkRequestFactoryProducer> {
  private final NetworkModule module;

  /**
   * Source of the concrete producer; because the module returns its argument unchanged, this
   * provider alone decides which instance get yields.
   */
  private final Provider<MelrerelDeviceRequestFactoryProducer> implProvider;

  public NetworkModule_NetworkRequestFactoryProducerFactory(NetworkModule module,
      Provider<MelrerelDeviceRequestFactoryProducer> implProvider) {
    this.module = module;
    this.implProvider = implProvider;
  }

  @Override public NetworkRequestFactoryProducer get() {
    // Calls implProvider.get() on every call; whether the same producer comes back depends on that
    // provider's scoping.
    return networkRequestFactoryProducer(module, implProvider.get());
  }

  public static NetworkModule_NetworkRequestFactoryProducerFactory create(NetworkModule module,
      Provider<MelrerelDeviceRequestFactoryProducer> implProvider) {
    return new NetworkModule_NetworkRequestFactoryProducerFactory(module, implProvider);
  }

  /**
   * Proxies {@link NetworkModule#networkRequestFactoryProducer(MelrerelDeviceRequestFactoryProducer)}.
   */
  public static NetworkRequestFactoryProducer networkRequestFactoryProducer(NetworkModule instance, MelrerelDeviceRequestFactoryProducer impl) {
    // The module only returns its argument, so this check fails only when the provider supplies
    // null, and the resulting NullPointerException carries this message.
    return Preconditions.checkNotNull(instance.networkRequestFactoryProducer(impl), "Cannot return null from a non-@Nullable @Provides method");
  }
}
