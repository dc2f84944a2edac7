/*
 * Builds the object graph that fills the fields of a DeviceInfoDMCService. The Builder collects
 * module instances and then calls the private constructor. In the constructor, initialize links
 * one cached provider per dependency, passing earlier providers into later factories, for example
 * context and event bus into the connectivity listener and then into the network manager. No
 * module method runs until the first get(); after that, each provider hands back the same object.
 * inject pulls four objects from these providers and sets them on the service.
 */
package com.melrerel.internal.di;

import android.content.Context;

import com.melrerel.internal.Configuration;
import com.melrerel.internal.api.request.MelrerelDeviceRequestFactoryProducer;
import com.melrerel.internal.eventbus.EventBus;
import com.melrerel.internal.inapp.DeviceInfoDMCService;
import com.melrerel.internal.inapp.DeviceInfoDMCService_MembersInjector;
import com.melrerel.internal.network.NetworkClient;
import com.melrerel.internal.network.NetworkConnectivityListener;
import com.melrerel.internal.network.NetworkManager;
import com.melrerel.internal.network.request.NetworkRequestFactoryProducer;

import dagger.internal.DoubleCheck;
import dagger.internal.Preconditions;

import javax.inject.Provider;
import javax.net.ssl.SSLSocketFactory;

/**
 * Every provider is an instance field, so two components built separately each create and cache
 * their own objects; sharing happens only within one component.
 */
@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class DaggerInAppComponent implements InAppComponent {
  // Each provider field is assigned once in initialize and stays null until the constructor runs
  // it.
  private Provider<Context> providesContextProvider;

  private Provider<EventBus> providesEventBusProvider;

  private Provider<SSLSocketFactory> provideSocketFactoryProvider;

  private Provider<NetworkClient> providesNetworkClientProvider;

  private Provider<NetworkConnectivityListener> providesNetworkConnectivityListenerProvider;

  private Provider<Configuration> providesConfigurationProvider;

  private Provider<MelrerelDeviceRequestFactoryProducer> networkRequestFactoryProducerProvider;

  private Provider<NetworkRequestFactoryProducer> networkRequestProducerProvider;

  private Provider<NetworkManager> providesNetworkManagerProvider;

  // Only Builder.build reaches this constructor, and it has already made sure no module argument
  // is null.
  private DaggerInAppComponent(ServicesModule servicesModuleParam,
      NetworkModule networkModuleParam, DeviceManagerModule deviceManagerModuleParam,
      ConfigurationModule configurationModuleParam) {

    initialize(servicesModuleParam, networkModuleParam, deviceManagerModuleParam, configurationModuleParam);

  }

  public static Builder builder() {
    return new Builder();
  }

  private void initialize(final ServicesModule servicesModuleParam,
      final NetworkModule networkModuleParam, final DeviceManagerModule deviceManagerModuleParam,
      final ConfigurationModule configurationModuleParam) {

    // DoubleCheck.provider wraps a factory so the module method runs at most once per component,
    // even when get() is called from several threads.
    this.provideSocketFactoryProvider = DoubleCheck.provider(NetworkModule_ProvideSocketFactoryFactory.create(networkModuleParam));

    this.providesNetworkClientProvider = DoubleCheck.provider(NetworkModule_ProvidesNetworkClientFactory.create(networkModuleParam));

    this.providesEventBusProvider = DoubleCheck.provider(ServicesModule_ProvidesEventBusFactory.create(servicesModuleParam));

    this.providesContextProvider = DoubleCheck.provider(ServicesModule_ProvidesContextFactory.create(servicesModuleParam));

    this.providesNetworkConnectivityListenerProvider = DoubleCheck.provider(NetworkModule_ProvidesNetworkConnectivityListenerFactory.create(networkModuleParam, providesContextProvider, providesEventBusProvider));

    this.providesConfigurationProvider = DoubleCheck.provider(ConfigurationModule_ProvidesConfigurationFactory.create(configurationModuleParam));

    this.networkRequestFactoryProducerProvider = DoubleCheck.provider(DeviceManagerModule_NetworkRequestFactoryProducerFactory.create(deviceManagerModuleParam, providesConfigurationProvider, providesContextProvider));

    this.networkRequestProducerProvider = DoubleCheck.provider(NetworkModule_NetworkRequestFactoryProducerFactory.create(networkModuleParam, networkRequestFactoryProducerProvider));

    // The network manager takes five other providers, so its first get() also creates any of the
    // client, event bus, context, listener and request producer not yet built.
    this.providesNetworkManagerProvider = DoubleCheck.provider(NetworkModule_ProvidesNetworkManagerFactory.create(networkModuleParam, providesNetworkClientProvider, providesEventBusProvider, providesContextProvider, providesNetworkConnectivityListenerProvider, networkRequestProducerProvider));
  }

  @Override
  public void inject(DeviceInfoDMCService service) {
    injectDeviceInfoDMCService(service);
  }

  private DeviceInfoDMCService injectDeviceInfoDMCService(DeviceInfoDMCService instance) {
    DeviceInfoDMCService_MembersInjector.injectSslSocketFactory(instance, provideSocketFactoryProvider.get());
    DeviceInfoDMCService_MembersInjector.injectNetworkManager(instance, providesNetworkManagerProvider.get());
    DeviceInfoDMCService_MembersInjector.injectNetworkRequestProducer(instance, networkRequestProducerProvider.get());
    DeviceInfoDMCService_MembersInjector.injectEventBus(instance, providesEventBusProvider.get());
    return instance;
  }

  public static final class Builder {
    private ServicesModule servicesModule;

    private NetworkModule networkModule;

    private DeviceManagerModule deviceManagerModule;

    private ConfigurationModule configurationModule;

    private Builder() {
    }

    /**
     * Each setter throws NullPointerException on null and overwrites any earlier value, so the
     * last call wins.
     */
    public Builder servicesModule(ServicesModule servicesModule) {
      this.servicesModule = Preconditions.checkNotNull(servicesModule);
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
     * @deprecated PersistenceModule is not used by this component.
     */
    @Deprecated
    public Builder persistenceModule(PersistenceModule persistenceModule) {
      // The argument is only null-checked and then dropped, so passing one has no effect on the
      // built component.
      Preconditions.checkNotNull(persistenceModule);
      return this;
    }

    /**
     * Throws IllegalStateException when the services or configuration module was never set.
     * Missing network and device manager modules are replaced with no-arg instances stored back in
     * the builder, so a second build reuses those modules but gets new providers.
     */
    public InAppComponent build() {
      Preconditions.checkBuilderRequirement(servicesModule, ServicesModule.class);
      if (networkModule == null) {
        this.networkModule = new NetworkModule();
      }
      if (deviceManagerModule == null) {
        this.deviceManagerModule = new DeviceManagerModule();
      }
      Preconditions.checkBuilderRequirement(configurationModule, ConfigurationModule.class);
      return new DaggerInAppComponent(servicesModule, networkModule, deviceManagerModule, configurationModule);
    }
  }
}
