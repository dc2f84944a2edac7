/*
 * Assembles SdkLifecycleManager through ReceiverModule from providers of EventBus,
 * UpdatesDecisionEngine and Persistence. get() takes one value from each provider in that order
 * and passes them to the module, which adds the lifecycle tracker it was constructed with. Nothing
 * is cached here, so every get() yields a new SdkLifecycleManager. Separate managers may also
 * receive different buses unless the event bus provider returns a shared one.
 */
package com.melrerel.internal.di;

import com.melrerel.internal.eventbus.EventBus;
import com.melrerel.internal.lifecycle.SdkLifecycleManager;
import com.melrerel.internal.lifecycle.UpdatesDecisionEngine;
import com.melrerel.internal.persistence.Persistence;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class ReceiverModule_ProvidesSdkLifecycleManagerFactory implements Factory<SdkLifecycleManager> {
  private final ReceiverModule module;

  private final Provider<EventBus> eventBusProvider;

  private final Provider<UpdatesDecisionEngine> updateDecisionEngineProvider;

  private final Provider<Persistence> persistenceProvider;

  public ReceiverModule_ProvidesSdkLifecycleManagerFactory(ReceiverModule module, Provider<EventBus> eventBusProvider, Provider<UpdatesDecisionEngine> updateDecisionEngineProvider, Provider<Persistence> persistenceProvider) {
    this.module = module;
    this.eventBusProvider = eventBusProvider;
    this.updateDecisionEngineProvider = updateDecisionEngineProvider;
    this.persistenceProvider = persistenceProvider;
  }

  @Override
  public SdkLifecycleManager get() {
    // Arguments are evaluated left to right: event bus, then decision engine, then persistence.
    return providesSdkLifecycleManager(module, eventBusProvider.get(), updateDecisionEngineProvider.get(), persistenceProvider.get());
  }

  public static ReceiverModule_ProvidesSdkLifecycleManagerFactory create(ReceiverModule module, Provider<EventBus> eventBusProvider, Provider<UpdatesDecisionEngine> updateDecisionEngineProvider, Provider<Persistence> persistenceProvider) {
    return new ReceiverModule_ProvidesSdkLifecycleManagerFactory(module, eventBusProvider, updateDecisionEngineProvider, persistenceProvider);
  }

  /**
   * Static form called directly with ready-made dependencies; a null result raises a
   * NullPointerException with the fixed message.
   */
  public static SdkLifecycleManager providesSdkLifecycleManager(ReceiverModule instance, EventBus eventBus, UpdatesDecisionEngine updatesDecisionEngine, Persistence persistence) {
    return Preconditions.checkNotNull(instance.providesSdkLifecycleManager(eventBus, updatesDecisionEngine, persistence), "Cannot return null from a non-@Nullable @Provides method");
  }
}
