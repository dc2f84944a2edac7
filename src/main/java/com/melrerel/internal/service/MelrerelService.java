/*
 * Builds the SDK's Dagger services component from the given context, configuration and lifecycle
 * tracker. It injects the analytics, geo, in-app, push, device, event bus, lifecycle and app
 * config managers into its fields. Readiness is read from the device manager alone.
 */
package com.melrerel.internal.service;

import android.content.Context;

import com.melrerel.internal.Configuration;
import com.melrerel.internal.analytics.Analytics;
import com.melrerel.internal.device.DeviceManager;
import com.melrerel.internal.di.AnalyticsModule;
import com.melrerel.internal.di.AppConfigModule;
import com.melrerel.internal.di.ConfigurationModule;
import com.melrerel.internal.di.DaggerServicesComponent;
import com.melrerel.internal.di.DeviceManagerModule;
import com.melrerel.internal.di.InAppModule;
import com.melrerel.internal.di.NetworkModule;
import com.melrerel.internal.di.PushModule;
import com.melrerel.internal.di.ServicesModule;
import com.melrerel.internal.eventbus.EventBus;
import com.melrerel.internal.geo.GeoManager;
import com.melrerel.internal.inapp.InAppManager;
import com.melrerel.internal.lifecycle.ApplicationLifecycleTracker;
import com.melrerel.internal.lifecycle.SdkLifecycleManager;
import com.melrerel.internal.push.PushManager;

import javax.inject.Inject;

/**
 * Holds the SDK's managers, injected through the services component.
 */
public class MelrerelService {

    // Event keys
    static final String QUERY_READY_EVENT_KEY = "MelrerelService.queryReady";

    // Managers
    @Inject
    Analytics analytics;
    @Inject
    GeoManager geoManager;
    @Inject
    InAppManager inAppManager;
    @Inject
    PushManager pushManager;
    @Inject
    DeviceManager deviceManager;
    @Inject
    EventBus eventBus;
    @Inject
    SdkLifecycleManager sdkLifecycleManager;
    /**
     * Injection only constructs it; nothing in this class calls its init.
     */
    @Inject
    AppConfigManager appConfigManager;

    /**
     * The fields are null until inject(this) runs at the end of this constructor, so they are
     * usable once it returns.
     */
    public MelrerelService(Context context, Configuration configuration, ApplicationLifecycleTracker applicationLifecycleTracker) {

        // The application context is passed so the component never holds an Activity. Each
        // constructor call builds its own component and modules, so separate MelrerelService
        // instances do not share a graph.
        DaggerServicesComponent.builder()
                .servicesModule(new ServicesModule(context.getApplicationContext(), applicationLifecycleTracker))
                .inAppModule(new InAppModule())
                .pushModule(new PushModule())
                .deviceManagerModule(new DeviceManagerModule())
                .networkModule(new NetworkModule())
                .appConfigModule(new AppConfigModule())
                .configurationModule(new ConfigurationModule(configuration))
                .analyticsModule(new AnalyticsModule())
                .build()
                .inject(this);


    }


    /**
     * Returns false rather than failing when the field is null.
     */
    public boolean isInitialized() {
        // initialized once the device manager is
        return deviceManager != null && deviceManager.isInitialized();
    }


}
