/*
 * Binds Context, EventBus, SdkLifecycleManager and UpdatesDecisionEngine from a Context and an
 * ApplicationLifecycleTracker handed to the constructor. SdkLifecycleManager is assembled from the
 * tracker held here plus the event bus, decision engine and Persistence supplied through the
 * graph.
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
public class ReceiverModule {
    /**
     * Returned unchanged by providesContext, so whatever Context the caller passes is the one the
     * graph hands out.
     */
    private final Context melrerelContext;
    /**
     * Not a binding of its own; it reaches consumers only through the SdkLifecycleManager
     * constructor.
     */
    private final ApplicationLifecycleTracker activityLifecycleTracker;

    public ReceiverModule(Context context, ApplicationLifecycleTracker activityLifecycleTracker){
        melrerelContext = context;
        this.activityLifecycleTracker = activityLifecycleTracker;
    }

    @Provides
    @Singleton
    public Context providesContext() {
        return melrerelContext;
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
        // DailyUpdate is the decision engine that SdkLifecycleManager receives via
        // providesSdkLifecycleManager.
        return new DailyUpdate();
    }
}
