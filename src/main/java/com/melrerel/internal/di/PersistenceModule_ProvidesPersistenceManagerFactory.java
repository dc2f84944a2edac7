/*
 * Builds the Persistence object from a PersistenceModule plus three providers, for the Android
 * Context, the string Serializer and the PersistenceScheduler. Each get() pulls a fresh value from
 * every provider and hands all three to the module method. Nothing is cached here, so any reuse
 * depends on what those providers return.
 */
package com.melrerel.internal.di;

import android.content.Context;

import com.melrerel.internal.persistence.Persistence;
import com.melrerel.internal.persistence.PersistenceScheduler;
import com.melrerel.internal.persistence.Serializer;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class PersistenceModule_ProvidesPersistenceManagerFactory implements Factory<Persistence> {
  private final PersistenceModule module;

  private final Provider<Context> contextProvider;

  private final Provider<Serializer<String>> serializerProvider;

  private final Provider<PersistenceScheduler> schedulerProvider;

  public PersistenceModule_ProvidesPersistenceManagerFactory(PersistenceModule module, Provider<Context> contextProvider, Provider<Serializer<String>> serializerProvider, Provider<PersistenceScheduler> schedulerProvider) {
    this.module = module;
    this.contextProvider = contextProvider;
    this.serializerProvider = serializerProvider;
    this.schedulerProvider = schedulerProvider;
  }

  @Override
  public Persistence get() {
    // Java evaluates arguments left to right, so the context is fetched before the serializer, and
    // the serializer before the scheduler.
    return providesPersistenceManager(module, contextProvider.get(), serializerProvider.get(), schedulerProvider.get());
  }

  public static PersistenceModule_ProvidesPersistenceManagerFactory create(PersistenceModule module, Provider<Context> contextProvider, Provider<Serializer<String>> serializerProvider, Provider<PersistenceScheduler> schedulerProvider) {
    return new PersistenceModule_ProvidesPersistenceManagerFactory(module, contextProvider, serializerProvider, schedulerProvider);
  }

  /**
   * Fails with a NullPointerException if the module returns null, so null is never passed on to
   * dependents.
   */
  public static Persistence providesPersistenceManager(PersistenceModule instance, Context context, Serializer<String> serializer, PersistenceScheduler scheduler) {
    return Preconditions.checkNotNull(instance.providesPersistenceManager(context, serializer, scheduler), "Cannot return null from a non-@Nullable @Provides method");
  }
}
