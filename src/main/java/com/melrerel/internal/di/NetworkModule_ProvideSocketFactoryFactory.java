/*
 * Wraps NetworkModule.provideSocketFactory as a Factory with no dependencies; each get call goes
 * to the module, which creates a new TLSSocketFactory, and a null result would raise a
 * NullPointerException.
 */
package com.melrerel.internal.di;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.net.ssl.SSLSocketFactory;

public final class NetworkModule_ProvideSocketFactoryFactory implements Factory<SSLSocketFactory> {
  private final NetworkModule module;

  public NetworkModule_ProvideSocketFactoryFactory(NetworkModule module) {
    this.module = module;
  }

  @Override public SSLSocketFactory get() {
    return provideSocketFactory(module);
  }

  public static NetworkModule_ProvideSocketFactoryFactory create(NetworkModule module) {
    return new NetworkModule_ProvideSocketFactoryFactory(module);
  }

  /**
   * Proxies {@link NetworkModule#provideSocketFactory()}.
   */
  public static SSLSocketFactory provideSocketFactory(NetworkModule instance) {
    // A null from the module becomes a NullPointerException with this message.
    return Preconditions.checkNotNull(instance.provideSocketFactory(), "Cannot return null from a non-@Nullable @Provides method");
  }
}
