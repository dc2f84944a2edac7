/*
 * Assembles SdkLifecycleManager through ServicesModule from EventBus, UpdatesDecisionEngine and
 * Persistence providers. get() draws one value from each, in argument order, and the module adds
 * the ApplicationLifecycleTracker it holds before constructing the manager. With no cached
 * instance in this class, every get() yields a new manager. Each manager is wired to whatever bus,
 * engine and persistence the providers return at that moment.
 */
package com.melrerel.internal.di;

import com.melrerel.internal.eventbus.EventBus;
import com.melrerel.internal.lifecycle.SdkLifecycleManager;
import com.melrerel.internal.lifecycle.UpdatesDecisionEngine;
import com.melrerel.internal.persistence.Persistence;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class ServicesModule_ProvidesSdkLifecycleManagerFactory implements Factory<SdkLifecycleManager> {
  private final ServicesModule module;

  private final Provider<EventBus> eventBusProvider;

  private final Provider<UpdatesDecisionEngine> updateDecisionEngineProvider;

  private final Provider<Persistence> persistenceProvider;

  public ServicesModule_ProvidesSdkLifecycleManagerFactory(ServicesModule module,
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
    return providesSdkLifecycleManager(module, eventBusProvider.get(), updateDecisionEngineProvider.get(), persistenceProvider.get());
  }

  public static ServicesModule_ProvidesSdkLifecycleManagerFactory create(ServicesModule module,
      Provider<EventBus> eventBusProvider,
      Provider<UpdatesDecisionEngine> updateDecisionEngineProvider,
      Provider<Persistence> persistenceProvider) {
    return new ServicesModule_ProvidesSdkLifecycleManagerFactory(module, eventBusProvider, updateDecisionEngineProvider, persistenceProvider);
  }

  /**
   * Callable directly with already resolved dependencies; a null return from the module raises a
   * NullPointerException with the fixed message.
   */
  public static SdkLifecycleManager providesSdkLifecycleManager(ServicesModule instance,
      EventBus eventBus, UpdatesDecisionEngine updatesDecisionEngine, Persistence persistence) {
    return Preconditions.checkNotNull(instance.providesSdkLifecycleManager(eventBus, updatesDecisionEngine, persistence), "Cannot return null from a non-@Nullable @Provides method");
  }
}
