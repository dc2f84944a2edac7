/*
 * Dagger component that wires the network stack and event bus used by geofencing and injects them
 * into GeofencingWorker and MappGeofencingClient. The Builder collects the modules, and
 * initialize() wraps every binding's factory in DoubleCheck so that each value is created at most
 * once per component. The inject methods then read those cached providers to fill the target's
 * fields. Because the providers are shared, a worker and a client injected by the same component
 * receive the same SSLSocketFactory, NetworkManager, request producer and EventBus.
 */
package com.melrerel.internal.di;

import android.content.Context;

import com.melrerel.internal.Configuration;
import com.melrerel.internal.api.request.MelrerelDeviceRequestFactoryProducer;
import com.melrerel.internal.eventbus.EventBus;
import com.melrerel.internal.geo.geofencing.GeofencingWorker;
import com.melrerel.internal.geo.geofencing.GeofencingWorker_MembersInjector;
import com.melrerel.internal.geo.geofencing.MappGeofencingClient;
import com.melrerel.internal.geo.geofencing.MappGeofencingClient_MembersInjector;
import com.melrerel.internal.network.NetworkClient;
import com.melrerel.internal.network.NetworkConnectivityListener;
import com.melrerel.internal.network.NetworkManager;
import com.melrerel.internal.network.request.NetworkRequestFactoryProducer;

import dagger.internal.DoubleCheck;
import dagger.internal.Preconditions;

import javax.inject.Provider;
import javax.net.ssl.SSLSocketFactory;

@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class DaggerGeofenceComponent implements GeofenceComponent {
  // Each of these fields is a DoubleCheck-wrapped provider set once in initialize() and never
  // reassigned, so reading one returns the component's single instance of that binding.
  private Provider<SSLSocketFactory> provideSocketFactoryProvider;

  private Provider<NetworkClient> providesNetworkClientProvider;

  private Provider<EventBus> providesEventBusProvider;

  private Provider<NetworkConnectivityListener> providesNetworkConnectivityListenerProvider;

  private Provider<Context> contextProvider;

  // Device-level producer from DeviceManagerModule; it is only an input to
  // networkRequestFactoryProducerProvider2 below.
  private Provider<MelrerelDeviceRequestFactoryProducer> networkRequestFactoryProducerProvider;

  private Provider<Configuration> providesConfigurationProvider;

  private Provider<NetworkRequestFactoryProducer> networkRequestFactoryProducerProvider2;

  private Provider<NetworkManager> providesNetworkManagerProvider;

  // Private so that only the Builder creates components; all wiring happens immediately in
  // initialize().
  private DaggerGeofenceComponent(ContextModule contextModuleParam,
      NetworkModule networkModuleParam, DeviceManagerModule deviceManagerModuleParam,
      ConfigurationModule configurationModuleParam) {
    initialize(contextModuleParam, networkModuleParam, deviceManagerModuleParam, configurationModuleParam);
  }

  public static Builder builder() {
    return new Builder();
  }

  // Order matters because each factory captures the provider references it receives at creation.
  // For example, contextProvider is assigned before the connectivity listener and request producer
  // lines read it; swapped, they would capture null.
  private void initialize(final ContextModule contextModuleParam, final NetworkModule networkModuleParam,
      final DeviceManagerModule deviceManagerModuleParam,
      final ConfigurationModule configurationModuleParam) {
    // DoubleCheck caches the first value with double-checked locking, so later get() calls,
    // including from other threads, return that same object.
    this.provideSocketFactoryProvider = DoubleCheck.provider(NetworkModule_ProvideSocketFactoryFactory.create(networkModuleParam));
    this.providesNetworkClientProvider = DoubleCheck.provider(NetworkModule_ProvidesNetworkClientFactory.create(networkModuleParam));
    this.providesEventBusProvider = DoubleCheck.provider(ContextModule_ProvidesEventBusFactory.create(contextModuleParam));
    this.contextProvider = DoubleCheck.provider(ContextModule_ContextFactory.create(contextModuleParam));
    this.providesNetworkConnectivityListenerProvider = DoubleCheck.provider(NetworkModule_ProvidesNetworkConnectivityListenerFactory.create(networkModuleParam, contextProvider, providesEventBusProvider));
    // providesConfigurationProvider is assigned inside the argument list, so it exists before the
    // DeviceManagerModule factory captures it alongside contextProvider.
    this.networkRequestFactoryProducerProvider = DoubleCheck.provider(DeviceManagerModule_NetworkRequestFactoryProducerFactory.create(deviceManagerModuleParam, providesConfigurationProvider = DoubleCheck.provider(ConfigurationModule_ProvidesConfigurationFactory.create(configurationModuleParam)), contextProvider));
    // NetworkModule turns the device-level producer into the general NetworkRequestFactoryProducer
    // that NetworkManager and the injection targets consume.
    this.networkRequestFactoryProducerProvider2 = DoubleCheck.provider(NetworkModule_NetworkRequestFactoryProducerFactory.create(networkModuleParam, networkRequestFactoryProducerProvider));
    // Built last because it depends on five providers assigned above. Its first get() triggers the
    // chain: client, bus, context, connectivity listener, and both producer layers with the
    // configuration.
    this.providesNetworkManagerProvider = DoubleCheck.provider(NetworkModule_ProvidesNetworkManagerFactory.create(networkModuleParam, providesNetworkClientProvider, providesEventBusProvider, contextProvider, providesNetworkConnectivityListenerProvider, networkRequestFactoryProducerProvider2));
  }

  @Override
  public void inject(GeofencingWorker worker) {
    injectGeofencingWorker(worker);
  }

  @Override
  public void inject(MappGeofencingClient client) {
    injectMappGeofencingClient(client);
  }

  // Fills four fields through the members injector. The network manager read forces the whole
  // network chain to build on first use, and the producer it uses is the same cached instance set
  // on the worker.
  private GeofencingWorker injectGeofencingWorker(GeofencingWorker instance) {
    GeofencingWorker_MembersInjector.injectSslSocketFactory(instance, provideSocketFactoryProvider.get());
    GeofencingWorker_MembersInjector.injectNetworkManager(instance, providesNetworkManagerProvider.get());
    GeofencingWorker_MembersInjector.injectNetworkRequestProducer(instance, networkRequestFactoryProducerProvider2.get());
    GeofencingWorker_MembersInjector.injectEventBus(instance, providesEventBusProvider.get());
    return instance;
  }

  // Same four bindings and order as for the worker, so both targets share identical cached
  // instances.
  private MappGeofencingClient injectMappGeofencingClient(MappGeofencingClient instance) {
    MappGeofencingClient_MembersInjector.injectSslSocketFactory(instance, provideSocketFactoryProvider.get());
    MappGeofencingClient_MembersInjector.injectNetworkManager(instance, providesNetworkManagerProvider.get());
    MappGeofencingClient_MembersInjector.injectNetworkRequestProducer(instance, networkRequestFactoryProducerProvider2.get());
    MappGeofencingClient_MembersInjector.injectEventBus(instance, providesEventBusProvider.get());
    return instance;
  }

  // Collects module instances before building. contextModule and configurationModule must be set
  // explicitly; the other two fall back to defaults.
  public static final class Builder {
    private ContextModule contextModule;

    private NetworkModule networkModule;

    private DeviceManagerModule deviceManagerModule;

    private ConfigurationModule configurationModule;

    private Builder() {
    }

    /**
     * Each setter rejects null immediately with a NullPointerException, so a missing module is
     * caught here, not during build().
     */
    public Builder contextModule(ContextModule contextModule) {
      this.contextModule = Preconditions.checkNotNull(contextModule);
      return this;
    }

    public Builder networkModule(NetworkModule networkModule) {
      this.networkModule = Preconditions.checkNotNull(networkModule);
      return this;
    }

    public Builder deviceManagerModule(DeviceManagerModule deviceManagerModule) {
      this.deviceManagerModule = Preconditions.checkNotNull(deviceManagerModule);
      return this;
    }

    public Builder configurationModule(ConfigurationModule configurationModule) {
      this.configurationModule = Preconditions.checkNotNull(configurationModule);
      return this;
    }

    /**
     * @deprecated This module is declared, but an instance is not used in the component. This method is a no-op.
     */
    @Deprecated
    public Builder persistenceModule(PersistenceModule persistenceModule) {
      // The argument is null-checked and then discarded; no binding in this component reads it.
      Preconditions.checkNotNull(persistenceModule);
      return this;
    }

    /**
     * Throws IllegalStateException from checkBuilderRequirement if contextModule or
     * configurationModule was never set.
     */
    public GeofenceComponent build() {
      Preconditions.checkBuilderRequirement(contextModule, ContextModule.class);
      // NetworkModule and DeviceManagerModule are created with no arguments when absent, so
      // callers may omit them.
      if (networkModule == null) {
        this.networkModule = new NetworkModule();
      }
      if (deviceManagerModule == null) {
        this.deviceManagerModule = new DeviceManagerModule();
      }
      Preconditions.checkBuilderRequirement(configurationModule, ConfigurationModule.class);
      return new DaggerGeofenceComponent(contextModule, networkModule, deviceManagerModule, configurationModule);
    }
  }
}
