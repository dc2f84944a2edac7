/*
 * Exposes DeviceManagerModule.providesServerPersistentDeviceSnapshot as a Dagger factory for the
 * snapshot qualified "ServerProxyDeviceCommandStore". It has the same shape as the device snapshot
 * factory; the two differ only in which module method runs, and therefore in the name the snapshot
 * is created with. get() resolves Persistence, calls the module through the static helper and
 * rejects a null result.
 */
package com.melrerel.internal.di;

import com.melrerel.internal.commandstore.DevicePersistentSnapshot;
import com.melrerel.internal.persistence.Persistence;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class DeviceManagerModule_ProvidesServerPersistentDeviceSnapshotFactory implements Factory<DevicePersistentSnapshot> {
    private final DeviceManagerModule module;
    private final Provider<Persistence> persistenceProvider;

    public DeviceManagerModule_ProvidesServerPersistentDeviceSnapshotFactory(DeviceManagerModule module,
                                                                             Provider<Persistence> persistenceProvider) {

        this.module = module;
        this.persistenceProvider = persistenceProvider;

    }

    /**
     * Nothing is cached: every call reaches the module, which constructs a new snapshot.
     */
    @Override
    public DevicePersistentSnapshot get() {
        return providesServerPersistentDeviceSnapshot(
                module,
                persistenceProvider.get());
    }

    public static DeviceManagerModule_ProvidesServerPersistentDeviceSnapshotFactory create(DeviceManagerModule module,
                                                           Provider<Persistence> persistenceProvider) {
        return new DeviceManagerModule_ProvidesServerPersistentDeviceSnapshotFactory(
                module,
                persistenceProvider);
    }

    public static DevicePersistentSnapshot providesServerPersistentDeviceSnapshot(DeviceManagerModule instance,
                                                                                  Persistence persistence) {

        return Preconditions.checkNotNull(
                instance.providesServerPersistentDeviceSnapshot(persistence),
                "Cannot return null from a non-@Nullable @Provides method");
    }

}
