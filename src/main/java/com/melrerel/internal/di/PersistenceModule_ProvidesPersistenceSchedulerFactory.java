/*
 * Supplies the PersistenceScheduler by calling PersistenceModule.providesPersistenceScheduler on
 * each get(); the factory keeps only the module reference.
 */
package com.melrerel.internal.di;

import com.melrerel.internal.persistence.PersistenceScheduler;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class PersistenceModule_ProvidesPersistenceSchedulerFactory implements Factory<PersistenceScheduler> {
  private final PersistenceModule module;

  public PersistenceModule_ProvidesPersistenceSchedulerFactory(PersistenceModule module) {
    this.module = module;
  }

  @Override
  public PersistenceScheduler get() {
    return providesPersistenceScheduler(module);
  }

  public static PersistenceModule_ProvidesPersistenceSchedulerFactory create(PersistenceModule module) {
    return new PersistenceModule_ProvidesPersistenceSchedulerFactory(module);
  }

  /**
   * A null from the module is turned into a NullPointerException with the fixed message instead of
   * being returned.
   */
  public static PersistenceScheduler providesPersistenceScheduler(PersistenceModule instance) {
    return Preconditions.checkNotNull(instance.providesPersistenceScheduler(), "Cannot return null from a non-@Nullable @Provides method");
  }
}
