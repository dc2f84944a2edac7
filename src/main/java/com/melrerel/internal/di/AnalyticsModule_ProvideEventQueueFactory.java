/*
 * Provider adapter for AnalyticsModule.provideEventQueue. Each get() reads the Persistence
 * provider once and asks the module for a new queue built on it. It keeps no cached value, so
 * single-instance behaviour depends on the component wrapping it.
 */
package com.melrerel.internal.di;

import com.melrerel.internal.analytics.EventQueue;
import com.melrerel.internal.persistence.Persistence;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class AnalyticsModule_ProvideEventQueueFactory implements Factory<EventQueue> {
  private final AnalyticsModule module;

  private final Provider<Persistence> persistenceProvider;

  public AnalyticsModule_ProvideEventQueueFactory(AnalyticsModule module,
      Provider<Persistence> persistenceProvider) {
    this.module = module;
    this.persistenceProvider = persistenceProvider;
  }

  @Override
  public EventQueue get() {
    // A second get() calls the module again, and that call constructs another
    // PersistedCommandWrapperEventQueue.
    return provideEventQueue(module, persistenceProvider.get());
  }

  public static AnalyticsModule_ProvideEventQueueFactory create(AnalyticsModule module,
      Provider<Persistence> persistenceProvider) {
    return new AnalyticsModule_ProvideEventQueueFactory(module, persistenceProvider);
  }

  public static EventQueue provideEventQueue(AnalyticsModule instance, Persistence persistence) {
    // A null from the module fails here with a NullPointerException instead of reaching the
    // injection site.
    return Preconditions.checkNotNull(instance.provideEventQueue(persistence), "Cannot return null from a non-@Nullable @Provides method");
  }
}
