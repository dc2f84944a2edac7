/*
 * Supplies the UpdatesDecisionEngine by calling ServicesModule.providesUpdatesDecisionEngine on
 * each get, with nothing cached here. A null from the module throws NullPointerException instead
 * of being returned.
 */
package com.melrerel.internal.di;

import com.melrerel.internal.lifecycle.UpdatesDecisionEngine;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class ServicesModule_ProvidesUpdatesDecisionEngineFactory implements Factory<UpdatesDecisionEngine> {
  private final ServicesModule module;

  public ServicesModule_ProvidesUpdatesDecisionEngineFactory(ServicesModule module) {
    this.module = module;
  }

  @Override
  public UpdatesDecisionEngine get() {
    return providesUpdatesDecisionEngine(module);
  }

  public static ServicesModule_ProvidesUpdatesDecisionEngineFactory create(ServicesModule module) {
    return new ServicesModule_ProvidesUpdatesDecisionEngineFactory(module);
  }

  /**
   * Static path used by get and by callers that hold only the module.
   */
  public static UpdatesDecisionEngine providesUpdatesDecisionEngine(ServicesModule instance) {
    return Preconditions.checkNotNull(instance.providesUpdatesDecisionEngine(), "Cannot return null from a non-@Nullable @Provides method");
  }
}
