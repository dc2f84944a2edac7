/*
 * Turns DeviceManagerModule.providesDeviceManager into a Dagger factory for DeviceManager. It
 * stores the module and five providers, one per module parameter. get() draws a value from each
 * and forwards them, in the same order, to the static helper, which calls the module and throws if
 * the result is null. The factory itself caches nothing. The deviceCapture provider must supply
 * the snapshot bound under the "DeviceCommandStore" qualifier, because the field type alone cannot
 * tell the two snapshot bindings apart.
 */
package com.melrerel.internal.di;

import android.content.Context;

import com.melrerel.internal.commandstore.DevicePersistentSnapshot;
import com.melrerel.internal.commandstore.ServerProxyDeviceCommandStore;
import com.melrerel.internal.device.DeviceManager;
import com.melrerel.internal.device.RegistrationProcessor;
import com.melrerel.internal.eventbus.EventBus;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class DeviceManagerModule_ProvidesDeviceManagerFactory implements Factory<DeviceManager> {
    private final DeviceManagerModule module;
    private final Provider<Context> contextProvider;
    private final Provider<EventBus> eventBusProvider;
    private final Provider<RegistrationProcessor> registrationProcessorProvider;
    private final Provider<DevicePersistentSnapshot> deviceCaptureProvider;
    private final Provider<ServerProxyDeviceCommandStore> serverProxyDeviceCommandStoreProvider;

    /**
     * Stores the providers without calling them, so no dependency is built until get() runs.
     */
    public DeviceManagerModule_ProvidesDeviceManagerFactory(DeviceManagerModule module,
                                                            Provider<Context> contextProvider,
                                                            Provider<EventBus> eventBusProvider,
                                                            Provider<RegistrationProcessor> registrationProcessorProvider,
                                                            Provider<DevicePersistentSnapshot> deviceCaptureProvider,
                                                            Provider<ServerProxyDeviceCommandStore> serverProxyDeviceCommandStoreProvider) {

        this.module = module;
        this.contextProvider = contextProvider;
        this.eventBusProvider = eventBusProvider;
        this.registrationProcessorProvider = registrationProcessorProvider;
        this.deviceCaptureProvider = deviceCaptureProvider;
        this.serverProxyDeviceCommandStoreProvider = serverProxyDeviceCommandStoreProvider;
    }

    /**
     * Each call pulls from all five providers, so building a DeviceManager also triggers building
     * a registration processor and a server-proxy store whenever those providers create new
     * objects.
     */
    @Override
    public DeviceManager get() {
        return providesDeviceManager(
                module,
                contextProvider.get(),
                eventBusProvider.get(),
                registrationProcessorProvider.get(),
                deviceCaptureProvider.get(),
                serverProxyDeviceCommandStoreProvider.get());
    }

    /**
     * Equivalent to the constructor; the five providers have five different types, so passing them
     * in the wrong order fails to compile.
     */
    public static DeviceManagerModule_ProvidesDeviceManagerFactory create(DeviceManagerModule module,
                                                Provider<Context> contextProvider,
                                                Provider<EventBus> eventBusProvider,
                                                Provider<RegistrationProcessor> registrationProcessorProvider,
                                                Provider<DevicePersistentSnapshot> deviceCaptureProvider,
                                                Provider<ServerProxyDeviceCommandStore> serverProxyDeviceCommandStoreProvider) {

        return new DeviceManagerModule_ProvidesDeviceManagerFactory(
                module,
                contextProvider,
                eventBusProvider,
                registrationProcessorProvider,
                deviceCaptureProvider,
                serverProxyDeviceCommandStoreProvider);
    }

    /**
     * Can be called directly with ready dependencies; checkNotNull throws a NullPointerException
     * with the message below rather than letting a null DeviceManager through.
     */
    public static DeviceManager providesDeviceManager(DeviceManagerModule instance,
                                                      Context context,
                                                      EventBus eventBus,
                                                      RegistrationProcessor registrationProcessor,
                                                      DevicePersistentSnapshot deviceCapture,
                                                      ServerProxyDeviceCommandStore serverProxyDeviceCommandStore) {

        return Preconditions.checkNotNull(
                instance.providesDeviceManager(context, eventBus, registrationProcessor, deviceCapture, serverProxyDeviceCommandStore),
                "Cannot return null from a non-@Nullable @Provides method");
    }

}
