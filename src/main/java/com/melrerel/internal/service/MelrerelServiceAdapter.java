/*
 * Builds a single MelrerelService together with its ApplicationLifecycleTracker in a synchronized
 * init, then serves them through getInstance and plain getters. The getters read the service's
 * manager fields at call time and do not check them for null. The constructor passes the tracker
 * into the service and then calls appConfigManager.init(), so that manager must already be set
 * when MelrerelService's constructor returns.
 */
package com.melrerel.internal.service;

import android.app.Application;

import com.melrerel.internal.Configuration;
import com.melrerel.internal.analytics.Analytics;
import com.melrerel.internal.device.DeviceManager;
import com.melrerel.internal.geo.GeoManager;
import com.melrerel.internal.inapp.InAppManager;
import com.melrerel.internal.lifecycle.ApplicationLifecycleTracker;
import com.melrerel.internal.push.PushManager;

/**
 * Holds the one MelrerelService of the process and hands its managers to the facade and to the
 * push code. It exists once Melrerel.engage has run.
 */
public class MelrerelServiceAdapter {

    /**
     * volatile because getInstance reads without the lock, so it must see the adapter that the
     * synchronized init published.
     */
    private static volatile MelrerelServiceAdapter instance;

    private final Configuration configuration;
    private final ApplicationLifecycleTracker applicationLifecycleTracker;
    private final MelrerelService service;

    /**
     * The tracker is created first because the service takes it, and config init runs only after
     * the service exists.
     */
    private MelrerelServiceAdapter(Application application, Configuration configuration) {
        this.configuration = configuration;
        applicationLifecycleTracker = new ApplicationLifecycleTracker(application);
        service = new MelrerelService(application, configuration, applicationLifecycleTracker);
        service.appConfigManager.init();
    }

    /**
     * Builds the services on the first call; later calls keep them.
     */
    public static synchronized void init(Application application, Configuration configuration) {
        // A second init with a different Configuration is dropped, so getConfig keeps returning
        // the first one.
        if (instance == null) {
            instance = new MelrerelServiceAdapter(application, configuration);
        }
    }

    /**
     * @return the adapter, or null before Melrerel.engage
     */
    public static MelrerelServiceAdapter getInstance() {
        return instance;
    }

    /**
     * This is the service's own initialized state, which is separate from whether init has run and
     * getInstance is non-null.
     */
    public boolean isReady() {
        return service.isInitialized();
    }

    /**
     * The FCM token goes straight to the push manager, with no check of isReady.
     */
    public void refreshPushTokenFCM(String token) {
        service.pushManager.updateToken(token);
    }

    public Configuration getConfig() {
        return configuration;
    }

    /**
     * This is the same tracker instance the service was built with.
     */
    public boolean isForeground() {
        return applicationLifecycleTracker.isForeground();
    }

    public PushManager getPushManager() {
        return service.pushManager;
    }

    public DeviceManager getDeviceManager() {
        return service.deviceManager;
    }

    public InAppManager getInAppManager() {
        return service.inAppManager;
    }

    public GeoManager getGeoManager() {
        return service.geoManager;
    }

    public Analytics getAnalytics() {
        return service.analytics;
    }
}
