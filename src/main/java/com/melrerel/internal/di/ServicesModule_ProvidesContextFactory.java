/*
 * Hands out the Context kept in ServicesModule by calling providesContext on every get().
 */
package com.melrerel.internal.di;

import android.content.Context;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class ServicesModule_ProvidesContextFactory implements Factory<Context> {
  private final ServicesModule module;

  public ServicesModule_ProvidesContextFactory(ServicesModule module) {
    this.module = module;
  }

  @Override
  public Context get() {
    return providesContext(module);
  }

  public static ServicesModule_ProvidesContextFactory create(ServicesModule module) {
    return new ServicesModule_ProvidesContextFactory(module);
  }

  /**
   * A module built with a null Context makes this throw a NullPointerException rather than return
   * null.
   */
  public static Context providesContext(ServicesModule instance) {
    return Preconditions.checkNotNull(instance.providesContext(), "Cannot return null from a non-@Nullable @Provides method");
  }
}
