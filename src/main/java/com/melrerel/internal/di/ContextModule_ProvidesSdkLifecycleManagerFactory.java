/*
 * Provider adapter for ContextModule.providesSdkLifecycleManager. Each get() resolves the event
 * bus, the updates decision engine and the persistence provider, in that order, and hands them to
 * the module. It holds no state beyond the module and the three providers, so any reuse of a
 * single manager comes from the component that wraps this adapter.
 */
package com.melrerel.internal.di;

import com.melrerel.internal.eventbus.EventBus;
import com.melrerel.internal.lifecycle.SdkLifecycleManager;
import com.melrerel.internal.lifecycle.UpdatesDecisionEngine;
import com.melrerel.internal.persistence.Persistence;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class ContextModule_ProvidesSdkLifecycleManagerFactory implements Factory<SdkLifecycleManager> {
  private final ContextModule module;

  private final Provider<EventBus> eventBusProvider;

  private final Provider<UpdatesDecisionEngine> updateDecisionEngineProvider;

  private final Provider<Persistence> persistenceProvider;

  public ContextModule_ProvidesSdkLifecycleManagerFactory(ContextModule module,
      Provider<EventBus> eventBusProvider,
      Provider<UpdatesDecisionEngine> updateDecisionEngineProvider,
      Provider<Persistence> persistenceProvider) {
    this.module = module;
    this.eventBusProvider = eventBusProvider;
    this.updateDecisionEngineProvider = updateDecisionEngineProvider;
    this.persistenceProvider = persistenceProvider;
  }

  @Override
  public SdkLifecycleManager get() {
    // Every call resolves all three dependencies afresh. If the underlying providers are not
    // cached, this builds a new decision engine and persistence each time.
    return providesSdkLifecycleManager(module, eventBusProvider.get(), updateDecisionEngineProvider.get(), persistenceProvider.get());
  }

  public static ContextModule_ProvidesSdkLifecycleManagerFactory create(ContextModule module,
      Provider<EventBus> eventBusProvider,
      Provider<UpdatesDecisionEngine> updateDecisionEngineProvider,
      Provider<Persistence> persistenceProvider) {
    return new ContextModule_ProvidesSdkLifecycleManagerFactory(module, eventBusProvider, updateDecisionEngineProvider, persistenceProvider);
  }

  public static SdkLifecycleManager providesSdkLifecycleManager(ContextModule instance,
      EventBus eventBus, UpdatesDecisionEngine updateDecisionEngine, Persistence persistence) {
    // The module's result must be non-null; otherwise checkNotNull throws a NullPointerException
    // with this message.
    return Preconditions.checkNotNull(instance.providesSdkLifecycleManager(eventBus, updateDecisionEngine, persistence), "Cannot return null from a non-@Nullable @Provides method");
  }
}
