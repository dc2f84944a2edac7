/*
 * Declares how the device-side objects are built for injection: a DeviceManager, a registration
 * processor, a server-proxy command store, two persistent snapshots and a request factory
 * producer. Every provider here is marked @Singleton, so within one component each object is built
 * once and then reused. The snapshot qualified "DeviceCommandStore" goes to both the DeviceManager
 * and the server-proxy store, while the one qualified "ServerProxyDeviceCommandStore" goes only to
 * that store. Dagger orders construction from the parameters, so the snapshots and the
 * registration processor exist before the objects that take them.
 */
package com.melrerel.internal.di;

import android.content.Context;

import com.melrerel.internal.Configuration;
import com.melrerel.internal.api.request.MelrerelDeviceRequestFactoryProducer;
import com.melrerel.internal.commandstore.DevicePersistentSnapshot;
import com.melrerel.internal.commandstore.ServerProxyDeviceCommandStore;
import com.melrerel.internal.device.DeviceIdProducer;
import com.melrerel.internal.device.DeviceManager;
import com.melrerel.internal.device.RegistrationProcessor;
import com.melrerel.internal.eventbus.EventBus;
import com.melrerel.internal.network.NetworkManager;
import com.melrerel.internal.network.request.NetworkRequestFactoryProducer;
import com.melrerel.internal.persistence.Persistence;

import dagger.Module;
import dagger.Provides;

import javax.inject.Named;
import javax.inject.Singleton;
import javax.net.ssl.SSLSocketFactory;

@Module
public class DeviceManagerModule {
    /**
     * The device snapshot is requested by its "DeviceCommandStore" qualifier, the same qualified
     * singleton the server-proxy store receives, so within one component both objects hold one
     * snapshot instance.
     */
    @Provides
    @Singleton
    public DeviceManager providesDeviceManager(Context context, EventBus eventBus,
                                               RegistrationProcessor rp,
                                               @Named("DeviceCommandStore") DevicePersistentSnapshot deviceCapture,
                                               ServerProxyDeviceCommandStore serverStateCapture) {
        return new DeviceManager(context, eventBus, rp, deviceCapture, serverStateCapture);
    }

    @Provides
    @Named("DeviceCommandStore")
    @Singleton
        /* package */ DevicePersistentSnapshot providesDevicePersistentSnapshot(Persistence persistence) {
        // This name string and the qualifier are all that separate this snapshot from the
        // server-proxy one below, so the two names must stay distinct.
        return new DevicePersistentSnapshot(persistence, "DeviceRealState");
    }

    @Provides
    @Singleton
        /* package */ ServerProxyDeviceCommandStore providesServerStateCapture(
            Context context,
            NetworkManager networkManager,
            EventBus eventBus,
            NetworkRequestFactoryProducer requestFactoryProducer,
            Persistence persistence,
            @Named("ServerProxyDeviceCommandStore") DevicePersistentSnapshot ourState,
            @Named("DeviceCommandStore") DevicePersistentSnapshot deviceState,
            SSLSocketFactory sslSocketFactory) {
        // ourState and deviceState share a type, so their order in this constructor call is not
        // checked by the compiler; ourState must stay the server-proxy snapshot and deviceState
        // the device one.
        return new ServerProxyDeviceCommandStore(context, networkManager, eventBus, requestFactoryProducer, persistence, ourState, deviceState, sslSocketFactory);
    }

    @Provides
    @Named("ServerProxyDeviceCommandStore")
    @Singleton
        /* package */ DevicePersistentSnapshot providesServerPersistentDeviceSnapshot(Persistence persistence) {
        return new DevicePersistentSnapshot(persistence, "ServerProxyCommandStore");
    }

    @Provides
    @Singleton
    public RegistrationProcessor getRegistrationProcessor(EventBus eventBus,
                                                          NetworkManager networkManager,
                                                          NetworkRequestFactoryProducer producer,
                                                          SSLSocketFactory sslSocketFactory) {
        return new RegistrationProcessor(eventBus, networkManager, producer, sslSocketFactory);
    }

    @Provides
    @Singleton
    public MelrerelDeviceRequestFactoryProducer networkRequestFactoryProducer(Configuration configuration, Context context) {
        // The id is fetched once, when this singleton is built, and passed to the producer as a
        // String, so the producer keeps the value read at that moment.
        String deviceId = DeviceIdProducer.getId(context);
        return new MelrerelDeviceRequestFactoryProducer(configuration.baseUrl, configuration.sdkKey, deviceId);
    }
}
