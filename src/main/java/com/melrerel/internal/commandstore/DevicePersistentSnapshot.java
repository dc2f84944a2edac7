/*
 * Persists a Device state under a key the caller gives, reusing the generic command store without
 * a load listener.
 */
package com.melrerel.internal.commandstore;

import com.melrerel.internal.model.Device;
import com.melrerel.internal.persistence.Persistence;

public class DevicePersistentSnapshot extends PersistentSnapshotCommandStore<Device> {

    public DevicePersistentSnapshot(Persistence persistence, String persistenceKey) {
        super(persistence, persistenceKey, Device.class);
    }
}
