/*
 * Exposes DeviceManagerModule.providesDevicePersistentSnapshot as a Dagger factory for the
 * snapshot qualified "DeviceCommandStore". get() resolves Persistence and passes it, with the
 * module, to a static helper that calls the module method and rejects null. Each get() builds a
 * new snapshot, so sharing one instance depends on whoever holds this factory.
 */
package com.melrerel.internal.di;

import com.melrerel.internal.commandstore.DevicePersistentSnapshot;
import com.melrerel.internal.persistence.Persistence;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class DeviceManagerModule_ProvidesDevicePersistentSnapshotFactory implements Factory<DevicePersistentSnapshot> {
    private final DeviceManagerModule module;
    private final Provider<Persistence> persistenceProvider;

    public DeviceManagerModule_ProvidesDevicePersistentSnapshotFactory(DeviceManagerModule module,
                                                                       Provider<Persistence> persistenceProvider) {

        this.module = module;
        this.persistenceProvider = persistenceProvider;

    }

    @Override
    public DevicePersistentSnapshot get() {
        return providesDevicePersistentSnapshot(
                module,
                persistenceProvider.get());
    }

    public static DeviceManagerModule_ProvidesDevicePersistentSnapshotFactory create(DeviceManagerModule module,
                                                           Provider<Persistence> persistenceProvider) {

        return new DeviceManagerModule_ProvidesDevicePersistentSnapshotFactory(
                module,
                persistenceProvider);
    }

    public static DevicePersistentSnapshot providesDevicePersistentSnapshot(DeviceManagerModule instance,
                                                                            Persistence persistence) {

        // Throws a NullPointerException with this message if the module returns null; this class
        // differs from the server-proxy snapshot factory only in which module method it calls.
        return Preconditions.checkNotNull(
                instance.providesDevicePersistentSnapshot(persistence),
                "Cannot return null from a non-@Nullable @Provides method");
    }

}
