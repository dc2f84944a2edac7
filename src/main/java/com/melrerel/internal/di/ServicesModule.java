/*
 * Binds the Context, EventBus, SdkLifecycleManager and UpdatesDecisionEngine for the services
 * graph from a Context and an ApplicationLifecycleTracker given at construction.
 * providesSdkLifecycleManager joins the tracker kept here with the event bus, the DailyUpdate
 * engine and the Persistence obtained from the graph, so the lifecycle manager depends on
 * PersistenceModule being present in the same component.
 */
package com.melrerel.internal.di;

import android.content.Context;

import com.melrerel.internal.eventbus.EventBus;
import com.melrerel.internal.eventbus.SimpleEventBus;
import com.melrerel.internal.lifecycle.ApplicationLifecycleTracker;
import com.melrerel.internal.lifecycle.DailyUpdate;
import com.melrerel.internal.lifecycle.SdkLifecycleManager;
import com.melrerel.internal.lifecycle.UpdatesDecisionEngine;
import com.melrerel.internal.persistence.Persistence;

import dagger.Module;
import dagger.Provides;

import javax.inject.Singleton;

@Module
public class ServicesModule {
    /**
     * Protected, so subclasses can read it; providesContext returns it unchanged.
     */
    protected final Context context;
    /**
     * Reaches consumers only through the SdkLifecycleManager constructor, not as a binding of its
     * own.
     */
    private final ApplicationLifecycleTracker activityLifecycleTracker;

    public ServicesModule(Context context, ApplicationLifecycleTracker activityLifecycleTracker) {
        this.context = context;
        this.activityLifecycleTracker = activityLifecycleTracker;
    }

    @Provides
    @Singleton
    public Context providesContext() {
        return context;
    }

    @Provides
    @Singleton
    public EventBus providesEventBus() {
        return new SimpleEventBus();
    }

    @Provides
    @Singleton
    public SdkLifecycleManager providesSdkLifecycleManager(final EventBus eventBus,
                                                           final UpdatesDecisionEngine updatesDecisionEngine,
                                                           final Persistence persistence
    ) {
        return new SdkLifecycleManager(activityLifecycleTracker,eventBus,updatesDecisionEngine,persistence);
    }

    @Provides
    @Singleton
    public UpdatesDecisionEngine providesUpdatesDecisionEngine() {
        // A new DailyUpdate is created on every call to this method.
        return new DailyUpdate();
    }
}
