/*
 * Adapts DeviceManagerModule.getRegistrationProcessor to Dagger's Provider interface so a
 * RegistrationProcessor can be built on demand. The constructor, or the static create, stores the
 * module and one provider per module parameter. get() pulls a value from each provider and hands
 * them to the static helper, which calls the module method and rejects a null result. The factory
 * keeps no instance of its own, so each get() builds a new processor unless whoever holds the
 * factory caches it.
 */
package com.melrerel.internal.di;

import com.melrerel.internal.device.RegistrationProcessor;
import com.melrerel.internal.eventbus.EventBus;
import com.melrerel.internal.network.NetworkManager;
import com.melrerel.internal.network.request.NetworkRequestFactoryProducer;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;
import javax.net.ssl.SSLSocketFactory;

public final class DeviceManagerModule_GetRegistrationProcessorFactory implements Factory<RegistrationProcessor> {
    private final DeviceManagerModule module;
    private final Provider<EventBus> eventBusProvider;
    private final Provider<NetworkManager> networkManagerProvider;
    private final Provider<NetworkRequestFactoryProducer> networkRequestProducerProvider;
    private final Provider<SSLSocketFactory> sslSocketFactoryProvider;

    public DeviceManagerModule_GetRegistrationProcessorFactory(DeviceManagerModule module,
                                                               Provider<EventBus> eventBusProvider,
                                                               Provider<NetworkManager> networkManagerProvider,
                                                               Provider<NetworkRequestFactoryProducer> networkRequestProducerProvider,
                                                               Provider<SSLSocketFactory> sslSocketFactoryProvider) {

        // The constructor only stores the providers and calls none of them, so no dependency is
        // built until get() runs.
        this.module = module;
        this.eventBusProvider = eventBusProvider;
        this.networkManagerProvider = networkManagerProvider;
        this.networkRequestProducerProvider = networkRequestProducerProvider;
        this.sslSocketFactoryProvider = sslSocketFactoryProvider;
    }

    /**
     * Java evaluates these arguments left to right, so the providers are read in the module
     * method's parameter order; if building any dependency fails, the failure surfaces here before
     * the module is called.
     */
    @Override
    public RegistrationProcessor get() {
        return getRegistrationProcessor(
                module,
                eventBusProvider.get(),
                networkManagerProvider.get(),
                networkRequestProducerProvider.get(),
                sslSocketFactoryProvider.get());
    }

    /**
     * Equivalent to calling the constructor with the same arguments; every provider has a distinct
     * type, so a misordered call fails to compile.
     */
    public static DeviceManagerModule_GetRegistrationProcessorFactory create(DeviceManagerModule module,
                                                        Provider<EventBus> eventBusProvider,
                                                        Provider<NetworkManager> networkManagerProvider,
                                                        Provider<NetworkRequestFactoryProducer> networkRequestProducerProvider,
                                                        Provider<SSLSocketFactory> sslSocketFactoryProvider) {

        return new DeviceManagerModule_GetRegistrationProcessorFactory(
                module,
                eventBusProvider,
                networkManagerProvider,
                networkRequestProducerProvider,
                sslSocketFactoryProvider);
    }

    /**
     * Callable without a factory instance when all dependencies are already at hand; a null from
     * the module method becomes a NullPointerException carrying the message below instead of a
     * null processor.
     */
    public static RegistrationProcessor getRegistrationProcessor(DeviceManagerModule instance,
                                                                 EventBus eventBus,
                                                                 NetworkManager networkManager,
                                                                 NetworkRequestFactoryProducer producer,
                                                                 SSLSocketFactory sslSocketFactory) {

        return Preconditions.checkNotNull(
                instance.getRegistrationProcessor(eventBus, networkManager, producer, sslSocketFactory),
                "Cannot return null from a non-@Nullable @Provides method");
    }

}
