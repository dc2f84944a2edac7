/*
 * Wraps DeviceManagerModule.networkRequestFactoryProducer as a Dagger factory for
 * MelrerelDeviceRequestFactoryProducer. It holds the module plus providers for Configuration and
 * Context. Each get() resolves both and passes them through a static helper, which calls the
 * module and refuses a null result. Nothing is cached here, so every get() builds a new producer
 * and, through the module, reads the device id again.
 */
package com.melrerel.internal.di;

import android.content.Context;

import com.melrerel.internal.Configuration;
import com.melrerel.internal.api.request.MelrerelDeviceRequestFactoryProducer;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class DeviceManagerModule_NetworkRequestFactoryProducerFactory implements Factory<MelrerelDeviceRequestFactoryProducer> {
    private final DeviceManagerModule module;
    private final Provider<Configuration> configProvider;
    private final Provider<Context> contextProvider;

    public DeviceManagerModule_NetworkRequestFactoryProducerFactory(DeviceManagerModule module,
                                                                    Provider<Configuration> configProvider,
                                                                    Provider<Context> contextProvider) {

        this.module = module;
        this.configProvider = configProvider;
        this.contextProvider = contextProvider;

    }

    /**
     * Configuration is resolved before Context, matching the module method's parameter order.
     */
    @Override
    public MelrerelDeviceRequestFactoryProducer get() {
        return networkRequestFactoryProducer(
                module,
                configProvider.get(),
                contextProvider.get());
    }

    public static DeviceManagerModule_NetworkRequestFactoryProducerFactory create(DeviceManagerModule module,
                                                                      Provider<Configuration> configProvider,
                                                                      Provider<Context> contextProvider) {

        return new DeviceManagerModule_NetworkRequestFactoryProducerFactory(
                module,
                configProvider,
                contextProvider);
    }

    /**
     * Throws a NullPointerException with the message below if the module method returns null, so
     * callers never receive a null producer.
     */
    public static MelrerelDeviceRequestFactoryProducer networkRequestFactoryProducer(DeviceManagerModule module,
                                                                                    Configuration configuration,
                                                                                    Context context) {

        return Preconditions.checkNotNull(
                module.networkRequestFactoryProducer(configuration, context),
                "Cannot return null from a non-@Nullable @Provides method");
    }

}
