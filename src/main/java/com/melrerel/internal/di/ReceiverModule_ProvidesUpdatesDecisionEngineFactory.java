/*
 * Supplies the UpdatesDecisionEngine from ReceiverModule, which returns a new DailyUpdate on each
 * call. This factory stores no instance, so every get() produces a separate engine.
 */
package com.melrerel.internal.di;

import com.melrerel.internal.lifecycle.UpdatesDecisionEngine;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class ReceiverModule_ProvidesUpdatesDecisionEngineFactory implements Factory<UpdatesDecisionEngine> {
  private final ReceiverModule module;

  public ReceiverModule_ProvidesUpdatesDecisionEngineFactory(ReceiverModule module) {
    this.module = module;
  }

  @Override
  public UpdatesDecisionEngine get() {
    return providesUpdatesDecisionEngine(module);
  }

  public static ReceiverModule_ProvidesUpdatesDecisionEngineFactory create(ReceiverModule module) {
    return new ReceiverModule_ProvidesUpdatesDecisionEngineFactory(module);
  }

  /**
   * A null from the module is rejected with a NullPointerException.
   */
  public static UpdatesDecisionEngine providesUpdatesDecisionEngine(ReceiverModule instance) {
    return Preconditions.checkNotNull(instance.providesUpdatesDecisionEngine(), "Cannot return null from a non-@Nullable @Provides method");
  }
}
