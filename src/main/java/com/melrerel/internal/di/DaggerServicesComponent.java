/*
 * Builds the main object graph. From ten modules it links cached providers for the event bus,
 * context, network stack, persistence, device state, lifecycle, analytics, app config, push, geo
 * and in-app services. It exposes several of these through getters and sets eight of them on a
 * MelrerelService in inject. The Builder requires ServicesModule and ConfigurationModule and
 * creates no-arg instances for the other eight. initialize only connects providers; module methods
 * run on the first get(), and from then on each provider returns that same object. The network
 * manager, persistence manager and device manager feed many later providers, so within one
 * component every consumer shares a single instance of each.
 */
package com.melrerel.internal.di;

import android.content.Context;

import com.melrerel.internal.Configuration;
import com.melrerel.internal.analytics.Analytics;
import com.melrerel.internal.analytics.EventQueue;
import com.melrerel.internal.api.request.MelrerelDeviceRequestFactoryProducer;
import com.melrerel.internal.command.CommandFactory;
import com.melrerel.internal.commandstore.DevicePersistentSnapshot;
import com.melrerel.internal.commandstore.ServerProxyDeviceCommandStore;
import com.melrerel.internal.device.DeviceManager;
import com.melrerel.internal.device.RegistrationProcessor;
import com.melrerel.internal.eventbus.EventBus;
import com.melrerel.internal.geo.GeoManager;
import com.melrerel.internal.inapp.DeviceInfoDMCService;
import com.melrerel.internal.inapp.InAppEventService;
import com.melrerel.internal.inapp.InAppInboxEventService;
import com.melrerel.internal.inapp.InAppManager;
import com.melrerel.internal.inapp.NativeInAppEventService;
import com.melrerel.internal.inapp.StatisticsEventService;
import com.melrerel.internal.inapp.api.DMCDeviceRequestFactoryProducer;
import com.melrerel.internal.inapp.api.InAppInboxRequestFactoryProducer;
import com.melrerel.internal.inapp.api.StatisticsRequestFactoryProducer;
import com.melrerel.internal.lifecycle.SdkLifecycleManager;
import com.melrerel.internal.lifecycle.UpdatesDecisionEngine;
import com.melrerel.internal.network.NetworkClient;
import com.melrerel.internal.network.NetworkConnectivityListener;
import com.melrerel.internal.network.NetworkManager;
import com.melrerel.internal.network.request.NetworkRequestFactoryProducer;
import com.melrerel.internal.persistence.Obfuscator;
import com.melrerel.internal.persistence.Persistence;
import com.melrerel.internal.persistence.PersistenceScheduler;
import com.melrerel.internal.persistence.Serializer;
import com.melrerel.internal.push.NotificationCreatorFactory;
import com.melrerel.internal.push.PushManager;
import com.melrerel.internal.service.AppConfigManager;
import com.melrerel.internal.service.MelrerelService;
import com.melrerel.internal.service.MelrerelService_MembersInjector;

import dagger.internal.DoubleCheck;
import dagger.internal.Preconditions;

import javax.inject.Provider;
import javax.net.ssl.SSLSocketFactory;

/**
 * Providers are instance fields, so singletons are shared only inside one component; a second
 * build yields separate objects.
 */
@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class DaggerServicesComponent implements ServicesComponent {
  // Each field is assigned exactly once in initialize, in dependency order, and is null before the
  // constructor finishes.
  private Provider<EventBus> providesEventBusProvider;

  private Provider<Context> providesContextProvider;

  private Provider<Configuration> providesConfigurationProvider;

  private Provider<NetworkClient> providesNetworkClientProvider;

  private Provider<NetworkConnectivityListener> providesNetworkConnectivityListenerProvider;

  // This and apxNetworkRequestFactoryProducerProvider have the same type but come from different
  // module methods, DeviceManagerModule and InAppModule, so they cache two distinct producers.
  private Provider<MelrerelDeviceRequestFactoryProducer> networkRequestFactoryProducerProvider;

  private Provider<NetworkRequestFactoryProducer> networkRequestProducerProvider;

  private Provider<NetworkManager> providesNetworkManagerProvider;

  private Provider<SSLSocketFactory> provideSocketFactoryProvider;

  private Provider<RegistrationProcessor> getRegistrationProcessorProvider;

  private Provider<Obfuscator<String>> providesObfuscatorProvider;

  private Provider<CommandFactory> providesCommandFactoryProvider;

  private Provider<Serializer<String>> providesSerializerProvider;

  private Provider<PersistenceScheduler> providesPersistenceSchedulerProvider;

  private Provider<Persistence> providesPersistenceManagerProvider;

  private Provider<DevicePersistentSnapshot> providesDevicePersistentSnapshotProvider;

  private Provider<DevicePersistentSnapshot> providesServerPersistentDeviceSnapshotProvider;

  // Holds the ServerProxyDeviceCommandStore that getServerProxyDeviceCommandStore returns, despite
  // the field's name.
  private Provider<ServerProxyDeviceCommandStore> providesServerStateCaptureProvider;

  private Provider<DeviceManager> providesDeviceManagerProvider;

  private Provider<UpdatesDecisionEngine> providesUpdatesDecisionEngineProvider;

  private Provider<SdkLifecycleManager> providesSdkLifecycleManagerProvider;

  private Provider<EventQueue> provideEventQueueProvider;

  private Provider<Analytics> provideAnalyticsProvider;

  private Provider<AppConfigManager> providesAppConfigManagerProvider;

  private Provider<NotificationCreatorFactory> providesNotificationCreatorFactoryProvider;

  private Provider<PushManager> providesPushManagerProvider;

  private Provider<GeoManager> provideGeoManagerProvider;

  private Provider<MelrerelDeviceRequestFactoryProducer> apxNetworkRequestFactoryProducerProvider;

  private Provider<DeviceInfoDMCService> provideDeviceInfoDMCServiceProvider;

  private Provider<DMCDeviceRequestFactoryProducer> dmcNetworkRequestFactoryProducerProvider;

  private Provider<InAppEventService> provideInAppEventServiceProvider;

  private Provider<InAppInboxRequestFactoryProducer> inAppInboxRequestFactoryProducerProvider;

  private Provider<InAppInboxEventService> provideInAppInboxServiceProvider;

  private Provider<StatisticsRequestFactoryProducer> statisticsRequestFactoryProducerProvider;

  private Provider<StatisticsEventService> provideStatisticsServiceProvider;

  private Provider<NativeInAppEventService> provideNativeInAppEventServiceProvider;

  private Provider<InAppManager> providesInAppManagerProvider;

  // Private; only Builder.build calls it, after filling every module slot.
  private DaggerServicesComponent(ServicesModule servicesModuleParam,
      NetworkModule networkModuleParam, PersistenceModule persistenceModuleParam,
      AppConfigModule appConfigModuleParam, DeviceManagerModule deviceManagerModuleParam,
      ConfigurationModule configurationModuleParam, PushModule pushModuleParam,
      GeoModule geoModuleParam, AnalyticsModule analyticsModuleParam, InAppModule inAppModuleParam) {

    initialize(servicesModuleParam, networkModuleParam, persistenceModuleParam, appConfigModuleParam, deviceManagerModuleParam, configurationModuleParam, pushModuleParam, geoModuleParam, analyticsModuleParam, inAppModuleParam);

  }

  public static Builder builder() {
    return new Builder();
  }

  // Each create call receives provider fields by value, so a provider must be assigned before any
  // later line passes it. Reordering would hand a null provider to a factory and fail on its first
  // get().
  private void initialize(final ServicesModule servicesModuleParam,
      final NetworkModule networkModuleParam, final PersistenceModule persistenceModuleParam,
      final AppConfigModule appConfigModuleParam, final DeviceManagerModule deviceManagerModuleParam,
      final ConfigurationModule configurationModuleParam, final PushModule pushModuleParam,
      final GeoModule geoModuleParam, final AnalyticsModule analyticsModuleParam,
      final InAppModule inAppModuleParam) {

    // Event bus and context are set first because nearly every later provider takes one or both.
    this.providesEventBusProvider = DoubleCheck.provider(ServicesModule_ProvidesEventBusFactory.create(servicesModuleParam));

    this.providesContextProvider = DoubleCheck.provider(ServicesModule_ProvidesContextFactory.create(servicesModuleParam));

    this.providesNetworkClientProvider = DoubleCheck.provider(NetworkModule_ProvidesNetworkClientFactory.create(networkModuleParam));

    this.providesNetworkConnectivityListenerProvider = DoubleCheck.provider(NetworkModule_ProvidesNetworkConnectivityListenerFactory.create(networkModuleParam, providesContextProvider, providesEventBusProvider));

    this.providesConfigurationProvider = DoubleCheck.provider(ConfigurationModule_ProvidesConfigurationFactory.create(configurationModuleParam));

    this.networkRequestFactoryProducerProvider = DoubleCheck.provider(DeviceManagerModule_NetworkRequestFactoryProducerFactory.create(deviceManagerModuleParam, providesConfigurationProvider, providesContextProvider));

    this.networkRequestProducerProvider = DoubleCheck.provider(NetworkModule_NetworkRequestFactoryProducerFactory.create(networkModuleParam, networkRequestFactoryProducerProvider));

    // The network manager depends on client, event bus, context, connectivity listener and request
    // producer, so its first get() builds any of those not yet created.
    this.providesNetworkManagerProvider = DoubleCheck.provider(NetworkModule_ProvidesNetworkManagerFactory.create(networkModuleParam, providesNetworkClientProvider, providesEventBusProvider, providesContextProvider, providesNetworkConnectivityListenerProvider, networkRequestProducerProvider));

    this.provideSocketFactoryProvider = DoubleCheck.provider(NetworkModule_ProvideSocketFactoryFactory.create(networkModuleParam));

    // The registration processor receives the network manager and socket factory and is later
    // handed to the device manager.
    this.getRegistrationProcessorProvider = DoubleCheck.provider(DeviceManagerModule_GetRegistrationProcessorFactory.create(deviceManagerModuleParam, providesEventBusProvider, providesNetworkManagerProvider, networkRequestProducerProvider, provideSocketFactoryProvider));

    this.providesObfuscatorProvider = DoubleCheck.provider(PersistenceModule_ProvidesObfuscatorFactory.create(persistenceModuleParam));

    this.providesCommandFactoryProvider = DoubleCheck.provider(PersistenceModule_ProvidesCommandFactoryFactory.create(persistenceModuleParam));

    this.providesSerializerProvider = DoubleCheck.provider(PersistenceModule_ProvidesSerializerFactory.create(persistenceModuleParam, providesObfuscatorProvider, providesCommandFactoryProvider));

    this.providesPersistenceSchedulerProvider = DoubleCheck.provider(PersistenceModule_ProvidesPersistenceSchedulerFactory.create(persistenceModuleParam));

    // The one persistence manager instance backs both snapshots, the command store, the lifecycle
    // manager and the event queue.
    this.providesPersistenceManagerProvider = DoubleCheck.provider(PersistenceModule_ProvidesPersistenceManagerFactory.create(persistenceModuleParam, providesContextProvider, providesSerializerProvider, providesPersistenceSchedulerProvider));

    this.providesDevicePersistentSnapshotProvider = DoubleCheck.provider(DeviceManagerModule_ProvidesDevicePersistentSnapshotFactory.create(deviceManagerModuleParam, providesPersistenceManagerProvider));

    this.providesServerPersistentDeviceSnapshotProvider = DoubleCheck.provider(DeviceManagerModule_ProvidesServerPersistentDeviceSnapshotFactory.create(deviceManagerModuleParam, providesPersistenceManagerProvider));

    // The command store takes nine providers. The server snapshot comes before the device
    // snapshot, so swapping those two arguments would silently exchange the snapshots, since their
    // types match.
    this.providesServerStateCaptureProvider = DoubleCheck.provider(DeviceManagerModule_ProvidesServerStateCaptureFactory.create(deviceManagerModuleParam, providesContextProvider, providesNetworkManagerProvider, providesEventBusProvider, networkRequestProducerProvider, providesPersistenceManagerProvider, providesServerPersistentDeviceSnapshotProvider, providesDevicePersistentSnapshotProvider, provideSocketFactoryProvider));

    // The device manager combines the registration processor, device snapshot and command store;
    // push and in-app services below depend on it.
    this.providesDeviceManagerProvider = DoubleCheck.provider(DeviceManagerModule_ProvidesDeviceManagerFactory.create(deviceManagerModuleParam, providesContextProvider, providesEventBusProvider, getRegistrationProcessorProvider, providesDevicePersistentSnapshotProvider, providesServerStateCaptureProvider));

    this.providesUpdatesDecisionEngineProvider = DoubleCheck.provider(ServicesModule_ProvidesUpdatesDecisionEngineFactory.create(servicesModuleParam));

    // The lifecycle manager takes the event bus, the updates decision engine built just above and
    // the persistence manager.
    this.providesSdkLifecycleManagerProvider = DoubleCheck.provider(ServicesModule_ProvidesSdkLifecycleManagerFactory.create(servicesModuleParam, providesEventBusProvider, providesUpdatesDecisionEngineProvider, providesPersistenceManagerProvider));

    this.provideEventQueueProvider = DoubleCheck.provider(AnalyticsModule_ProvideEventQueueFactory.create(analyticsModuleParam, providesPersistenceManagerProvider));

    this.provideAnalyticsProvider = DoubleCheck.provider(AnalyticsModule_ProvideAnalyticsFactory.create(analyticsModuleParam, provideEventQueueProvider, providesNetworkManagerProvider, providesEventBusProvider, networkRequestProducerProvider, provideSocketFactoryProvider));

    this.providesAppConfigManagerProvider = DoubleCheck.provider(AppConfigModule_ProvidesAppConfigManagerFactory.create(appConfigModuleParam, providesEventBusProvider, networkRequestProducerProvider, providesNetworkManagerProvider, provideSocketFactoryProvider));

    this.providesNotificationCreatorFactoryProvider = DoubleCheck.provider(PushModule_ProvidesNotificationCreatorFactoryFactory.create(pushModuleParam, providesContextProvider, providesConfigurationProvider));

    this.providesPushManagerProvider = DoubleCheck.provider(PushModule_ProvidesPushManagerFactory.create(pushModuleParam, providesDeviceManagerProvider, providesNotificationCreatorFactoryProvider));

    this.provideGeoManagerProvider = DoubleCheck.provider(GeoModule_ProvideGeoManagerFactory.create(geoModuleParam, providesContextProvider));

    this.apxNetworkRequestFactoryProducerProvider = DoubleCheck.provider(InAppModule_ApxNetworkRequestFactoryProducerFactory.create(inAppModuleParam, providesConfigurationProvider, providesContextProvider));

    this.provideDeviceInfoDMCServiceProvider = DoubleCheck.provider(InAppModule_ProvideDeviceInfoDMCServiceFactory.create(inAppModuleParam, providesContextProvider, providesEventBusProvider, providesNetworkManagerProvider, apxNetworkRequestFactoryProducerProvider, provideSocketFactoryProvider));

    this.dmcNetworkRequestFactoryProducerProvider = DoubleCheck.provider(InAppModule_DmcNetworkRequestFactoryProducerFactory.create(inAppModuleParam, providesConfigurationProvider, providesContextProvider));

    this.provideInAppEventServiceProvider = DoubleCheck.provider(InAppModule_ProvideInAppEventServiceFactory.create(inAppModuleParam, providesContextProvider, providesDeviceManagerProvider, providesEventBusProvider, providesNetworkManagerProvider, dmcNetworkRequestFactoryProducerProvider, provideSocketFactoryProvider));

    this.inAppInboxRequestFactoryProducerProvider = DoubleCheck.provider(InAppModule_InAppInboxRequestFactoryProducerFactory.create(inAppModuleParam, providesConfigurationProvider, providesContextProvider));

    this.provideInAppInboxServiceProvider = DoubleCheck.provider(InAppModule_ProvideInAppInboxServiceFactory.create(inAppModuleParam, providesContextProvider, providesDeviceManagerProvider, providesEventBusProvider, providesNetworkManagerProvider, inAppInboxRequestFactoryProducerProvider, provideSocketFactoryProvider));

    this.statisticsRequestFactoryProducerProvider = DoubleCheck.provider(InAppModule_StatisticsRequestFactoryProducerFactory.create(inAppModuleParam, providesConfigurationProvider, providesContextProvider));

    this.provideStatisticsServiceProvider = DoubleCheck.provider(InAppModule_ProvideStatisticsServiceFactory.create(inAppModuleParam, providesContextProvider, providesDeviceManagerProvider, providesEventBusProvider, providesNetworkManagerProvider, statisticsRequestFactoryProducerProvider, provideSocketFactoryProvider));

    this.provideNativeInAppEventServiceProvider = DoubleCheck.provider(InAppModule_ProvideNativeInAppEventServiceFactory.create(inAppModuleParam, providesContextProvider, providesDeviceManagerProvider, providesEventBusProvider, providesNetworkManagerProvider, dmcNetworkRequestFactoryProducerProvider, provideSocketFactoryProvider));

    // The in-app manager takes five service providers, so its first get() creates all five
    // services and the request producers they need.
    this.providesInAppManagerProvider = DoubleCheck.provider(InAppModule_ProvidesInAppManagerFactory.create(inAppModuleParam, providesEventBusProvider, providesContextProvider, provideDeviceInfoDMCServiceProvider, provideInAppEventServiceProvider, provideInAppInboxServiceProvider, provideStatisticsServiceProvider, provideNativeInAppEventServiceProvider));
  }

  // Fills the service's fields from the cached providers; calling it again on another service
  // hands out the same instances.
  @Override
  public void inject(MelrerelService service) {
    injectMelrerelService(service);
  }

  @Override
  public Context getContext() {
    // Each getter returns the cached instance, creating it on the first call. Repeated calls
    // return the same object that injectMelrerelService hands out.
    return providesContextProvider.get();
  }

  @Override
  public EventBus getEventBus() {
    return providesEventBusProvider.get();
  }

  @Override
  public NetworkManager getNetworkManager() {
    return providesNetworkManagerProvider.get();
  }

  @Override
  public Persistence getPersistenceManager() {
    return providesPersistenceManagerProvider.get();
  }

  @Override
  public AppConfigManager getAppConfigManager() {
    return providesAppConfigManagerProvider.get();
  }

  @Override
  public DeviceManager getDeviceManager() {
    return providesDeviceManagerProvider.get();
  }

  @Override
  public PushManager getPushManager() {
    return providesPushManagerProvider.get();
  }

  @Override
  public InAppManager getInAppManager() {
    return providesInAppManagerProvider.get();
  }

  @Override
  public InAppEventService getInAppEventService() {
    return provideInAppEventServiceProvider.get();
  }

  // Returns the object cached in providesServerStateCaptureProvider, the same one the device
  // manager received.
  @Override
  public ServerProxyDeviceCommandStore getServerProxyDeviceCommandStore() {
    return providesServerStateCaptureProvider.get();
  }

  // Getting the device manager early builds the registration processor, snapshots and command
  // store. The later push and in-app manager gets reuse that same device manager instead of
  // creating another.
  private MelrerelService injectMelrerelService(MelrerelService instance) {
    MelrerelService_MembersInjector.injectEventBus(instance, providesEventBusProvider.get());
    MelrerelService_MembersInjector.injectDeviceManager(instance, providesDeviceManagerProvider.get());
    MelrerelService_MembersInjector.injectSdkLifecycleManager(instance, providesSdkLifecycleManagerProvider.get());
    MelrerelService_MembersInjector.injectAnalytics(instance, provideAnalyticsProvider.get());
    MelrerelService_MembersInjector.injectAppConfigManager(instance, providesAppConfigManagerProvider.get());
    MelrerelService_MembersInjector.injectPushManager(instance, providesPushManagerProvider.get());
    MelrerelService_MembersInjector.injectGeoManager(instance, provideGeoManagerProvider.get());
    MelrerelService_MembersInjector.injectInAppManager(instance, providesInAppManagerProvider.get());
    return instance;
  }

  // Holds the ten modules until build; unset slots stay null until build fills them.
  public static final class Builder {
    private ServicesModule servicesModule;

    private NetworkModule networkModule;

    private PersistenceModule persistenceModule;

    private AppConfigModule appConfigModule;

    private DeviceManagerModule deviceManagerModule;

    private ConfigurationModule configurationModule;

    private PushModule pushModule;

    private GeoModule geoModule;

    private AnalyticsModule analyticsModule;

    private InAppModule inAppModule;

    private Builder() {
    }

    /**
     * Each setter throws NullPointerException on null and replaces any earlier value, so the last
     * call wins.
     */
    public Builder servicesModule(ServicesModule servicesModule) {
      this.servicesModule = Preconditions.checkNotNull(servicesModule);
      return this;
    }

    public Builder networkModule(NetworkModule networkModule) {
      this.networkModule = Preconditions.checkNotNull(networkModule);
      return this;
    }

    public Builder persistenceModule(PersistenceModule persistenceModule) {
      this.persistenceModule = Preconditions.checkNotNull(persistenceModule);
      return this;
    }

    public Builder appConfigModule(AppConfigModule appConfigModule) {
      this.appConfigModule = Preconditions.checkNotNull(appConfigModule);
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

    public Builder pushModule(PushModule pushModule) {
      this.pushModule = Preconditions.checkNotNull(pushModule);
      return this;
    }

    public Builder geoModule(GeoModule geoModule) {
      this.geoModule = Preconditions.checkNotNull(geoModule);
      return this;
    }

    public Builder analyticsModule(AnalyticsModule analyticsModule) {
      this.analyticsModule = Preconditions.checkNotNull(analyticsModule);
      return this;
    }

    public Builder inAppModule(InAppModule inAppModule) {
      this.inAppModule = Preconditions.checkNotNull(inAppModule);
      return this;
    }

    /**
     * Throws IllegalStateException if the services or configuration module was never set. Every
     * other missing module is replaced by a no-arg instance stored back in the builder, so a
     * repeated build reuses those module objects while creating fresh providers.
     */
    public ServicesComponent build() {
      Preconditions.checkBuilderRequirement(servicesModule, ServicesModule.class);
      if (networkModule == null) {
        this.networkModule = new NetworkModule();
      }
      if (persistenceModule == null) {
        this.persistenceModule = new PersistenceModule();
      }
      if (appConfigModule == null) {
        this.appConfigModule = new AppConfigModule();
      }
      if (deviceManagerModule == null) {
        this.deviceManagerModule = new DeviceManagerModule();
      }
      Preconditions.checkBuilderRequirement(configurationModule, ConfigurationModule.class);
      if (pushModule == null) {
        this.pushModule = new PushModule();
      }
      if (geoModule == null) {
        this.geoModule = new GeoModule();
      }
      if (analyticsModule == null) {
        this.analyticsModule = new AnalyticsModule();
      }
      if (inAppModule == null) {
        this.inAppModule = new InAppModule();
      }
      return new DaggerServicesComponent(servicesModule, networkModule, persistenceModule, appConfigModule, deviceManagerModule, configurationModule, pushModule, geoModule, analyticsModule, inAppModule);
    }
  }
}
