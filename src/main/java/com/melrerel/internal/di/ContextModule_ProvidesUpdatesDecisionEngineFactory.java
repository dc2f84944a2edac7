/*
 * Provider adapter that calls ContextModule.providesUpdatesDecisionEngine on each get(). It needs
 * no other dependencies and performs no caching itself.
 */
package com.melrerel.internal.di;

import com.melrerel.internal.lifecycle.UpdatesDecisionEngine;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class ContextModule_ProvidesUpdatesDecisionEngineFactory implements Factory<UpdatesDecisionEngine> {
  private final ContextModule module;

  public ContextModule_ProvidesUpdatesDecisionEngineFactory(ContextModule module) {
    this.module = module;
  }

  @Override
  public UpdatesDecisionEngine get() {
    return providesUpdatesDecisionEngine(module);
  }

  public static ContextModule_ProvidesUpdatesDecisionEngineFactory create(ContextModule module) {
    return new ContextModule_ProvidesUpdatesDecisionEngineFactory(module);
  }

  public static UpdatesDecisionEngine providesUpdatesDecisionEngine(ContextModule instance) {
    // A null engine from the module fails fast here with a NullPointerException instead of being
    // injected.
    return Preconditions.checkNotNull(instance.providesUpdatesDecisionEngine(), "Cannot return null from a non-@Nullable @Provides method");
  }
}
