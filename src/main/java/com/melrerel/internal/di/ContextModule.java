package com.melrerel.internal.di;

import android.content.Context;

import com.melrerel.internal.eventbus.EventBus;
import com.melrerel.internal.eventbus.SimpleEventBus;
import com.melrerel.internal.lifecycle.DailyUpdate;
import com.melrerel.internal.lifecycle.SdkLifecycleManager;
import com.melrerel.internal.lifecycle.UpdatesDecisionEngine;
import com.melrerel.internal.persistence.Persistence;

import dagger.Module;
import dagger.Provides;

import javax.inject.Singleton;

/**
 * Binds the context, event bus, lifecycle manager and decision engine for GeofenceComponent, which
 * is built from a plain context in receivers and workers.
 */
@Module
public class ContextModule {
    private final Context context;

    /**
     * The context is kept as given. ContextModule_ContextFactory rejects a null one when it is
     * first requested.
     */
    public ContextModule(Context context) {
        this.context = context;
    }

    @Provides
    @Singleton
    public Context context() {
        return context;
    }

    @Provides
    @Singleton
    public EventBus providesEventBus() {
        // One bus per component, because of the singleton scope on this method.
        return new SimpleEventBus();
    }

    @Provides
    @Singleton
    public SdkLifecycleManager providesSdkLifecycleManager(final EventBus eventBus,
                                                           final UpdatesDecisionEngine updatesDecisionEngine,
                                                           final Persistence persistence
    ) {
        // This module is built without an application lifecycle tracker, so none is passed.
        return new SdkLifecycleManager(null, eventBus, updatesDecisionEngine, persistence);
    }

    @Provides
    @Singleton
    public UpdatesDecisionEngine providesUpdatesDecisionEngine() {
        // A new DailyUpdate is made once per component, because of the singleton scope.
        return new DailyUpdate();
    }
}
