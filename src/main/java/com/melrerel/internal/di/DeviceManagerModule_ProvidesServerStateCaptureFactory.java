/*
 * Adapts DeviceManagerModule.providesServerStateCapture to Dagger's Provider interface, building a
 * ServerProxyDeviceCommandStore from eight dependencies. The constructor and create store the
 * module and one provider per dependency. get() draws a value from each in parameter order and
 * passes them to the static helper, which calls the module and turns a null result into an
 * exception. Two of the providers have the same type, DevicePersistentSnapshot, so only their
 * position ties them to the server-proxy and device snapshots. In the module, the device snapshot
 * parameter carries the same "DeviceCommandStore" qualifier as the one DeviceManager takes.
 */
package com.melrerel.internal.di;

import android.content.Context;

import com.melrerel.internal.commandstore.DevicePersistentSnapshot;
import com.melrerel.internal.commandstore.ServerProxyDeviceCommandStore;
import com.melrerel.internal.eventbus.EventBus;
import com.melrerel.internal.network.NetworkManager;
import com.melrerel.internal.network.request.NetworkRequestFactoryProducer;
import com.melrerel.internal.persistence.Persistence;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;
import javax.net.ssl.SSLSocketFactory;

/**
 * Holds no built store, so each get() yields a new ServerProxyDeviceCommandStore; a single shared
 * store depends on the code holding this factory.
 */
public final class DeviceManagerModule_ProvidesServerStateCaptureFactory implements Factory<ServerProxyDeviceCommandStore> {
    private final DeviceManagerModule module;
    private final Provider<Context> contextProvider;
    private final Provider<NetworkManager> networkManagerProvider;
    private final Provider<EventBus> eventBusProvider;
    private final Provider<NetworkRequestFactoryProducer> requestFactoryProducerProvider;
    private final Provider<Persistence> persistenceProvider;
    private final Provider<DevicePersistentSnapshot> ourStateProvider;
    private final Provider<DevicePersistentSnapshot> deviceStateProvider;
    private final Provider<SSLSocketFactory> sslSocketFactoryProvider;

    /**
     * Both snapshot providers share one type, so passing them in the wrong order still compiles
     * but gives the store each other's snapshot. ourStateProvider must carry the server-proxy
     * snapshot, and deviceStateProvider must carry the device one.
     */
    public DeviceManagerModule_ProvidesServerStateCaptureFactory(DeviceManagerModule module,
                                                                 Provider<Context> contextProvider,
                                                                 Provider<NetworkManager> networkManagerProvider,
                                                                 Provider<EventBus> eventBusProvider,
                                                                 Provider<NetworkRequestFactoryProducer> requestFactoryProducerProvider,
                                                                 Provider<Persistence> persistenceProvider,
                                                                 Provider<DevicePersistentSnapshot> ourStateProvider,
                                                                 Provider<DevicePersistentSnapshot> deviceStateProvider,
                                                                 Provider<SSLSocketFactory> sslSocketFactoryProvider) {

        this.module = module;
        this.contextProvider = contextProvider;
        this.networkManagerProvider = networkManagerProvider;
        this.eventBusProvider = eventBusProvider;
        this.requestFactoryProducerProvider = requestFactoryProducerProvider;
        this.persistenceProvider = persistenceProvider;
        // The two snapshot providers are assigned purely by position, with no check on which
        // snapshot each one actually supplies.
        this.ourStateProvider = ourStateProvider;
        this.deviceStateProvider = deviceStateProvider;
        this.sslSocketFactoryProvider = sslSocketFactoryProvider;

    }

    @Override
    public ServerProxyDeviceCommandStore get() {
        // All eight providers are resolved before the module is called, so a failure building any
        // one of them, for example the network manager or the SSL socket factory, aborts the call
        // before any store exists.
        return providesServerStateCapture(
                module,
                contextProvider.get(),
                networkManagerProvider.get(),
                eventBusProvider.get(),
                requestFactoryProducerProvider.get(),
                persistenceProvider.get(),
                ourStateProvider.get(),
                deviceStateProvider.get(),
                sslSocketFactoryProvider.get());
    }

    /**
     * Forwards its arguments to the constructor position by position, so the same ordering rule
     * for the two snapshot providers applies here.
     */
    public static DeviceManagerModule_ProvidesServerStateCaptureFactory create(DeviceManagerModule module, Provider<Context> contextProvider,
                                                                Provider<NetworkManager> networkManagerProvider,
                                                                Provider<EventBus> eventBusProvider,
                                                                Provider<NetworkRequestFactoryProducer> requestFactoryProducerProvider,
                                                                Provider<Persistence> persistenceProvider,
                                                                Provider<DevicePersistentSnapshot> ourStateProvider,
                                                                Provider<DevicePersistentSnapshot> deviceStateProvider,
                                                                Provider<SSLSocketFactory> sslSocketFactoryProvider) {

        return new DeviceManagerModule_ProvidesServerStateCaptureFactory(
                module,
                contextProvider,
                networkManagerProvider,
                eventBusProvider,
                requestFactoryProducerProvider,
                persistenceProvider,
                ourStateProvider,
                deviceStateProvider,
                sslSocketFactoryProvider);
    }

    /**
     * Usable without a factory when all eight values are at hand; it either returns a non-null
     * store or throws a NullPointerException with the message below.
     */
    public static ServerProxyDeviceCommandStore providesServerStateCapture(DeviceManagerModule instance,
                                                                           Context context,
                                                                           NetworkManager networkManager,
                                                                           EventBus eventBus,
                                                                           NetworkRequestFactoryProducer requestFactoryProducer,
                                                                           Persistence persistence,
                                                                           DevicePersistentSnapshot ourState,
                                                                           DevicePersistentSnapshot deviceState,
                                                                           SSLSocketFactory sslSocketFactory) {

        // Persistence and both snapshots are passed separately, so the store gets the Persistence
        // alongside the two snapshots the module builds from a Persistence.
        return Preconditions.checkNotNull(
                instance.providesServerStateCapture(
                        context,
                        networkManager,
                        eventBus,
                        requestFactoryProducer,
                        persistence,
                        ourState,
                        deviceState,
                        sslSocketFactory),
                "Cannot return null from a non-@Nullable @Provides method");
    }

}
