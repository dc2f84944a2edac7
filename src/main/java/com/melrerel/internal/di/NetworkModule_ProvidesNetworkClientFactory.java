/*
 * Wraps NetworkModule.providesNetworkClient as a dependency-free Factory; get forwards to the
 * module, which constructs an HttpNetworkClient, and the non-null check stops null from escaping.
 */
package com.melrerel.internal.di;

import com.melrerel.internal.network.NetworkClient;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class NetworkModule_ProvidesNetworkClientFactory implements Factory<NetworkClient> {
  private final NetworkModule module;

  public NetworkModule_ProvidesNetworkClientFactory(NetworkModule module) {
    this.module = module;
  }

  @Override public NetworkClient get() {
    return providesNetworkClient(module);
  }

  public static NetworkModule_ProvidesNetworkClientFactory create(NetworkModule module) {
    return new NetworkModule_ProvidesNetworkClientFactory(module);
  }

  /**
   * Proxies {@link NetworkModule#providesNetworkClient()}.
   */
  public static NetworkClient providesNetworkClient(NetworkModule instance) {
    // Every call to the module makes a new HttpNetworkClient, so reuse has to come from the scope
    // of the component wrapping this factory.
    return Preconditions.checkNotNull(instance.providesNetworkClient(), "Cannot return null from a non-@Nullable @Provides method");
  }
}
