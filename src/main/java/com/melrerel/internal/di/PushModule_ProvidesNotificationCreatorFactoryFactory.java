/*
 * Produces the NotificationCreatorFactory from a PushModule with Context and Configuration
 * providers. get() pulls one value from each provider and passes them to
 * PushModule.providesNotificationCreatorFactory, which builds a new
 * DefaultNotificationCreatorFactory. Because this class stores no result, each get() yields a
 * distinct object.
 */
package com.melrerel.internal.di;

import android.content.Context;

import com.melrerel.internal.Configuration;
import com.melrerel.internal.push.NotificationCreatorFactory;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class PushModule_ProvidesNotificationCreatorFactoryFactory implements Factory<NotificationCreatorFactory> {
  private final PushModule module;

  private final Provider<Context> contextProvider;

  private final Provider<Configuration> configurationProvider;

  public PushModule_ProvidesNotificationCreatorFactoryFactory(PushModule module, Provider<Context> contextProvider, Provider<Configuration> configurationProvider) {
    this.module = module;
    this.contextProvider = contextProvider;
    this.configurationProvider = configurationProvider;
  }

  @Override
  public NotificationCreatorFactory get() {
    return providesNotificationCreatorFactory(module, contextProvider.get(), configurationProvider.get());
  }

  public static PushModule_ProvidesNotificationCreatorFactoryFactory create(PushModule module, Provider<Context> contextProvider, Provider<Configuration> configurationProvider) {
    return new PushModule_ProvidesNotificationCreatorFactoryFactory(module, contextProvider, configurationProvider);
  }

  /**
   * Wraps the module call in Preconditions.checkNotNull, so a null result fails here with a
   * NullPointerException carrying the fixed message instead of reaching callers.
   */
  public static NotificationCreatorFactory providesNotificationCreatorFactory(PushModule instance, Context context, Configuration configuration) {
    return Preconditions.checkNotNull(instance.providesNotificationCreatorFactory(context, configuration), "Cannot return null from a non-@Nullable @Provides method");
  }
}
