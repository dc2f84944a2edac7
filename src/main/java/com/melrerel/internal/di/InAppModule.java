/*
 * Wires the in-app feature for Dagger. Four qualified methods build request producers from
 * Configuration (config.baseUrl or config.cepURL, plus config.sdkKey) and a device ID read through
 * the Context. Six service methods each combine one producer with the shared NetworkManager,
 * EventBus and SSLSocketFactory, and four of them also take DeviceManager. InAppManager is then
 * assembled from five of those services. Every binding is @Singleton, so within one component each
 * producer and service is created once and handed to every consumer, and the @Named strings are
 * what link each producer to its consumers.
 */
package com.melrerel.internal.di;

import android.content.Context;

import com.melrerel.internal.Configuration;
import com.melrerel.internal.api.request.MelrerelDeviceRequestFactoryProducer;
import com.melrerel.internal.device.DeviceIdProducer;
import com.melrerel.internal.device.DeviceManager;
import com.melrerel.internal.eventbus.EventBus;
import com.melrerel.internal.inapp.DeviceInfoDMCService;
import com.melrerel.internal.inapp.InAppEventService;
import com.melrerel.internal.inapp.InAppInboxEventService;
import com.melrerel.internal.inapp.InAppManager;
import com.melrerel.internal.inapp.InAppService;
import com.melrerel.internal.inapp.NativeInAppEventService;
import com.melrerel.internal.inapp.StatisticsEventService;
import com.melrerel.internal.inapp.api.DMCDeviceRequestFactoryProducer;
import com.melrerel.internal.inapp.api.InAppInboxRequestFactoryProducer;
import com.melrerel.internal.inapp.api.StatisticsRequestFactoryProducer;
import com.melrerel.internal.network.NetworkManager;

import dagger.Module;
import dagger.Provides;

import javax.inject.Named;
import javax.inject.Singleton;
import javax.net.ssl.SSLSocketFactory;

/**
 * The class keeps no state; each generated InAppModule_* factory holds the instance it was given
 * and calls the matching method on it.
 */
@Module
public class InAppModule {

    /**
     * Because the services are singletons, the manager shares the very same instances with
     * anything else that injects them directly.
     */
    @Provides
    @Singleton
    public InAppManager providesInAppManager(EventBus eventBus,
                                      Context context,
                                      DeviceInfoDMCService deviceInfoDMCService,
                                      InAppEventService eventService,
                                      InAppInboxEventService inboxService,
                                      StatisticsEventService statsService,
                                      NativeInAppEventService nativeInAppEventService) {
        // Argument order follows the InAppManager constructor: Context, then the device-info,
        // event, inbox, statistics and native services.
        return new InAppManager(
                context,
                deviceInfoDMCService,
                eventService,
                inboxService,
                statsService,
                nativeInAppEventService);

    }
    /**
     * Uses the Melrerel producer qualified "APXNetworkRequestFactoryProducer", not the DMC one, so
     * device info requests go to config.baseUrl instead of config.cepURL.
     */
    @Provides
    @Singleton
    public DeviceInfoDMCService provideDeviceInfoDMCService(Context context,
                                                     EventBus eventBus,
                                                     NetworkManager networkManager,
                                                     @Named("APXNetworkRequestFactoryProducer") MelrerelDeviceRequestFactoryProducer apxnetworkRequestProducer,
                                                     SSLSocketFactory sslSocketFactory){
        // Only this service gets the baseUrl-based producer; every other network service in this
        // module is given a producer built from config.cepURL.
        return new DeviceInfoDMCService(context,eventBus,networkManager,apxnetworkRequestProducer,sslSocketFactory);
    }

    @Named("APXNetworkRequestFactoryProducer")
    @Singleton
    @Provides
    public MelrerelDeviceRequestFactoryProducer apxNetworkRequestFactoryProducer(final Configuration config, final Context context) {
        // The ID is read once, when this singleton is first requested, and passed on as a String,
        // so the producer receives the value current at that moment.
        String deviceId = DeviceIdProducer.getId(context);
        return new MelrerelDeviceRequestFactoryProducer(config.baseUrl,config.sdkKey,deviceId);
    }
    @Provides
    @Singleton
    public InAppService provideInAppService(Context context,
                                     EventBus eventBus,
                                     NetworkManager networkManager,
                                     @Named("DMCNetworkRequestFactoryProducer") DMCDeviceRequestFactoryProducer dmcNetworkRequestProducer,
                                     SSLSocketFactory sslSocketFactory){
        // Gets the shared DMC producer, the same instance given to InAppEventService and
        // NativeInAppEventService.
        return new InAppService(context,eventBus,networkManager,dmcNetworkRequestProducer,sslSocketFactory);
    }
    @Provides
    @Singleton
    public InAppEventService provideInAppEventService(Context context,
                                               DeviceManager deviceManager,
                                               EventBus eventBus,
                                               NetworkManager networkManager,
                                               @Named("DMCNetworkRequestFactoryProducer") DMCDeviceRequestFactoryProducer dmcNetworkRequestProducer,
                                               SSLSocketFactory sslSocketFactory){
        // Unlike InAppService, this service also takes DeviceManager, placed right after Context.
        return new InAppEventService(context,deviceManager,eventBus,networkManager,dmcNetworkRequestProducer,sslSocketFactory);
    }
    @Provides
    @Singleton
    public InAppInboxEventService provideInAppInboxService(Context context,
                                                    DeviceManager deviceManager,
                                                    EventBus eventBus,
                                                    NetworkManager networkManager,
                                                    @Named("InAppInboxRequestFactoryProducer") InAppInboxRequestFactoryProducer inAppInboxRequestFactoryProducer,
                                                    SSLSocketFactory sslSocketFactory){
        // Takes the inbox-specific producer, a separate singleton that is also built from
        // config.cepURL.
        return new InAppInboxEventService(deviceManager,eventBus,networkManager,inAppInboxRequestFactoryProducer,sslSocketFactory);
    }
    @Provides
    @Singleton
    public StatisticsEventService provideStatisticsService(Context context,
                                                    DeviceManager deviceManager,
                                                    EventBus eventBus,
                                                    NetworkManager networkManager,
                                                    @Named("StatisticsRequestFactoryProducer") StatisticsRequestFactoryProducer statisticsRequestFactoryProducer,
                                                    SSLSocketFactory sslSocketFactory){
        // The statistics producer is likewise its own singleton over config.cepURL, sdkKey and the
        // device ID.
        return new StatisticsEventService(context,deviceManager,eventBus,networkManager,statisticsRequestFactoryProducer,sslSocketFactory);
    }
    /**
     * Three services inject this binding by name (InAppService, InAppEventService,
     * NativeInAppEventService); renaming the qualifier means changing all three parameters.
     */
    @Named("DMCNetworkRequestFactoryProducer")
    @Singleton
    @Provides
    public DMCDeviceRequestFactoryProducer dmcNetworkRequestFactoryProducer(final Configuration config, final Context context) {
        // Each producer method calls DeviceIdProducer.getId on its own, so building all four
        // producers reads the ID four times.
        String deviceId = DeviceIdProducer.getId(context);
        // This is the only producer that also receives the Context, passed ahead of the URL.
        return new DMCDeviceRequestFactoryProducer(context, config.cepURL,config.sdkKey,deviceId);
    }
    @Named("InAppInboxRequestFactoryProducer")
    @Singleton
    @Provides
    public InAppInboxRequestFactoryProducer inAppInboxRequestFactoryProducer(final Configuration config, final Context context) {
        String deviceId = DeviceIdProducer.getId(context);
        // Same inputs as the statistics producer; the two differ only in the class built.
        return new InAppInboxRequestFactoryProducer(config.cepURL,config.sdkKey,deviceId);
    }
    @Named("StatisticsRequestFactoryProducer")
    @Singleton
    @Provides
    public StatisticsRequestFactoryProducer statisticsRequestFactoryProducer(final Configuration config, final Context context) {
        String deviceId = DeviceIdProducer.getId(context);
        return new StatisticsRequestFactoryProducer(config.cepURL,config.sdkKey,deviceId);
    }
    @Provides
    @Singleton
    public NativeInAppEventService provideNativeInAppEventService(Context context,
                                                           DeviceManager deviceManager,
                                                           EventBus eventBus,
                                                           NetworkManager networkManager,
                                                           @Named("DMCNetworkRequestFactoryProducer") DMCDeviceRequestFactoryProducer dmcNetworkRequestProducer,
                                                           SSLSocketFactory sslSocketFactory){
        // Same dependency list and DMC producer as InAppEventService, in the same constructor
        // order.
        return new NativeInAppEventService(context,deviceManager,eventBus,networkManager,dmcNetworkRequestProducer,sslSocketFactory);
    }
}
