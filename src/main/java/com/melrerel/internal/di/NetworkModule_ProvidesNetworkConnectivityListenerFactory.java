/*
 * Builds a NetworkConnectivityListener by resolving a Context and an EventBus and passing both to
 * NetworkModule.providesNetworkConnectivityListener. The listener it yields is one of the inputs
 * to the NetworkManager factory. Nothing is cached here; each get resolves both providers again
 * and calls the module again.
 */
package com.melrerel.internal.di;

import android.content.Context;

import com.melrerel.internal.eventbus.EventBus;
import com.melrerel.internal.network.NetworkConnectivityListener;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class NetworkModule_ProvidesNetworkConnectivityListenerFactory implements Factory<NetworkConnectivityListener> {
  private final NetworkModule module;

  /**
   * Context is passed first and EventBus second; this order must stay in line with the module
   * method's signature.
   */
  private final Provider<Context> contextProvider;

  private final Provider<EventBus> eventBusProvider;

  public NetworkModule_ProvidesNetworkConnectivityListenerFactory(NetworkModule module,
      Provider<Context> contextProvider, Provider<EventBus> eventBusProvider) {
    this.module = module;
    this.contextProvider = contextProvider;
    this.eventBusProvider = eventBusProvider;
  }

  @Override public NetworkConnectivityListener get() {
    // Providers are called Context first, then EventBus; an exception from the first skips the
    // second.
    return providesNetworkConnectivityListener(module, contextProvider.get(), eventBusProvider.get());
  }

  public static NetworkModule_ProvidesNetworkConnectivityListenerFactory create(NetworkModule module,
      Provider<Context> contextProvider, Provider<EventBus> eventBusProvider) {
    return new NetworkModule_ProvidesNetworkConnectivityListenerFactory(module, contextProvider, eventBusProvider);
  }

  /**
   * Proxies {@link NetworkModule#providesNetworkConnectivityListener(Context, EventBus)}.
   */
  public static NetworkConnectivityListener providesNetworkConnectivityListener(NetworkModule instance, Context context, EventBus eventBus) {
    // Throws a NullPointerException with this message if the module returns null.
    return Preconditions.checkNotNull(instance.providesNetworkConnectivityListener(context, eventBus), "Cannot return null from a non-@Nullable @Provides method");
  }
}
