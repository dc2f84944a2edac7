/*
 * Singleton-scoped component that injects DeviceInfoDMCService; its singletons are separate from
 * other components'.
 */
package com.melrerel.internal.di;

import com.melrerel.internal.inapp.DeviceInfoDMCService;

import dagger.Component;

import javax.inject.Singleton;

@Component(modules = {
        ServicesModule.class,
        NetworkModule.class,
        DeviceManagerModule.class,
        ConfigurationModule.class,
        PersistenceModule.class
})
@Singleton
public interface InAppComponent {
    void inject(DeviceInfoDMCService deviceInfoDMCService);
}
