/*
 * Wraps PersistenceModule.providesCommandFactory as a dependency-free Factory; each get forwards
 * to the module, which creates a new CommandFactoryImpl, and a null result is rejected with a
 * NullPointerException.
 */
package com.melrerel.internal.di;

import com.melrerel.internal.command.CommandFactory;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class PersistenceModule_ProvidesCommandFactoryFactory implements Factory<CommandFactory> {
  private final PersistenceModule module;

  public PersistenceModule_ProvidesCommandFactoryFactory(PersistenceModule module) {
    this.module = module;
  }

  @Override public CommandFactory get() {
    return providesCommandFactory(module);
  }

  public static PersistenceModule_ProvidesCommandFactoryFactory create(PersistenceModule module) {
    return new PersistenceModule_ProvidesCommandFactoryFactory(module);
  }

  /**
   * Proxies {@link PersistenceModule#providesCommandFactory()}.
   */
  public static CommandFactory providesCommandFactory(PersistenceModule instance) {
    // Any null from the module surfaces as a NullPointerException with this message rather than
    // being returned.
    return Preconditions.checkNotNull(instance.providesCommandFactory(), "Cannot return null from a non-@Nullable @Provides method");
  }
}
