/*
 * Builds the NetworkManager by resolving five providers, namely client, EventBus, Context,
 * connectivity listener and request factory producer, and passing them to
 * NetworkModule.providesNetworkManager, which returns a NetworkManagerImpl. Three of these inputs
 * have the types produced by the other NetworkModule factories in this package, so one get call
 * can trigger those factories too. The resulting NetworkManager is a dependency of both in-app
 * service factories. This class caches nothing; each get resolves all providers again and calls
 * the module again.
 */
package com.melrerel.internal.di;

import android.content.Context;

import com.melrerel.internal.eventbus.EventBus;
import com.melrerel.internal.network.NetworkClient;
import com.melrerel.internal.network.NetworkConnectivityListener;
import com.melrerel.internal.network.NetworkManager;
import com.melrerel.internal.network.request.NetworkRequestFactoryProducer;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class NetworkModule_ProvidesNetworkManagerFactory implements Factory<NetworkManager> {
  /**
   * Module whose providesNetworkManager does the construction; the static proxy dereferences it,
   * so it must be non-null.
   */
  private final NetworkModule module;

  private final Provider<NetworkClient> networkClientProvider;

  private final Provider<EventBus> eventBusProvider;

  private final Provider<Context> contextProvider;

  /**
   * Yields the listener built from Context and EventBus by the connectivity listener factory's
   * module method.
   */
  private final Provider<NetworkConnectivityListener> networkConnectivityListenerProvider;

  /**
   * Yields the interface-typed producer, which the module binding returns as the
   * MelrerelDeviceRequestFactoryProducer instance itself.
   */
  private final Provider<NetworkRequestFactoryProducer> networkRequestFactoryProducerProvider;

  public NetworkModule_ProvidesNetworkManagerFactory(NetworkModule module,
      Provider<NetworkClient> networkClientProvider, Provider<EventBus> eventBusProvider,
      Provider<Context> contextProvider,
      Provider<NetworkConnectivityListener> networkConnectivityListenerProvider,
      Provider<NetworkRequestFactoryProducer> networkRequestFactoryProducerProvider) {
    this.module = module;
    this.networkClientProvider = networkClientProvider;
    this.eventBusProvider = eventBusProvider;
    this.contextProvider = contextProvider;
    this.networkConnectivityListenerProvider = networkConnectivityListenerProvider;
    this.networkRequestFactoryProducerProvider = networkRequestFactoryProducerProvider;
  }

  @Override public NetworkManager get() {
    // Arguments are evaluated in parameter order, so the client is resolved first and the request
    // factory producer last; a throwing provider stops the sequence and the module is not called.
    return providesNetworkManager(module, networkClientProvider.get(), eventBusProvider.get(), contextProvider.get(), networkConnectivityListenerProvider.get(), networkRequestFactoryProducerProvider.get());
  }

  public static NetworkModule_ProvidesNetworkManagerFactory create(NetworkModule module,
      Provider<NetworkClient> networkClientProvider, Provider<EventBus> eventBusProvider,
      Provider<Context> contextProvider,
      Provider<NetworkConnectivityListener> networkConnectivityListenerProvider,
      Provider<NetworkRequestFactoryProducer> networkRequestFactoryProducerProvider) {
    return new NetworkModule_ProvidesNetworkManagerFactory(module, networkClientProvider, eventBusProvider, contextProvider, networkConnectivityListenerProvider, networkRequestFactoryProducerProvider);
  }

  /**
   * Proxies {@link NetworkModule#providesNetworkManager(NetworkClient, EventBus, Context, NetworkConnectivityListener, NetworkRequestFactoryProducer)}.
   */
  public static NetworkManager providesNetworkManager(NetworkModule instance, NetworkClient networkClient, EventBus eventBus, Context context, NetworkConnectivityListener networkConnectivityListener, NetworkRequestFactoryProducer networkRequestFactoryProducer) {
    // The non-null check converts a null NetworkManager into a NullPointerException with this
    // message.
    return Preconditions.checkNotNull(instance.providesNetworkManager(networkClient, eventBus, context, networkConnectivityListener, networkRequestFactoryProducer), "Cannot return null from a non-@Nullable @Provides method");
  }
}
