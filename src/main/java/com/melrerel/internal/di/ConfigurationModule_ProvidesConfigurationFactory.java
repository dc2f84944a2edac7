/*
 * Provider adapter that returns the module's stored Configuration on each get(). Because the
 * module always returns the same object, repeated calls yield that one instance even without
 * caching.
 */
package com.melrerel.internal.di;

import com.melrerel.internal.Configuration;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class ConfigurationModule_ProvidesConfigurationFactory implements Factory<Configuration> {
  private final ConfigurationModule module;

  public ConfigurationModule_ProvidesConfigurationFactory(ConfigurationModule module) {
    this.module = module;
  }

  @Override
  public Configuration get() {
    return providesConfiguration(module);
  }

  public static ConfigurationModule_ProvidesConfigurationFactory create(ConfigurationModule module) {
    return new ConfigurationModule_ProvidesConfigurationFactory(module);
  }

  public static Configuration providesConfiguration(ConfigurationModule instance) {
    // If the module was constructed with a null Configuration, the first get() throws a
    // NullPointerException here.
    return Preconditions.checkNotNull(instance.providesConfiguration(), "Cannot return null from a non-@Nullable @Provides method");
  }
}
