/*
 * Defines a Singleton-scoped Dagger component that fills the injected fields of GeofencingWorker
 * and MappGeofencingClient from five modules, including DeviceManagerModule.
 */
package com.melrerel.internal.di;

import com.melrerel.internal.geo.geofencing.GeofencingWorker;
import com.melrerel.internal.geo.geofencing.MappGeofencingClient;

import dagger.Component;

import javax.inject.Singleton;

/**
 * Performs the dependency injection for geofence logic.
 */
@Component(modules = {
        ContextModule.class,
        NetworkModule.class,
        DeviceManagerModule.class,
        ConfigurationModule.class,
        PersistenceModule.class
})
@Singleton
public interface GeofenceComponent {
    // Singletons are shared only within one instance of this component.
    void inject(GeofencingWorker geofencingWorker);
    void inject(MappGeofencingClient mappGeofencingClient);
}
