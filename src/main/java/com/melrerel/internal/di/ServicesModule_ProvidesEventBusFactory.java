/*
 * Supplies the EventBus from ServicesModule, whose method builds a new SimpleEventBus per call;
 * the factory itself caches nothing.
 */
package com.melrerel.internal.di;

import com.melrerel.internal.eventbus.EventBus;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class ServicesModule_ProvidesEventBusFactory implements Factory<EventBus> {
  private final ServicesModule module;

  public ServicesModule_ProvidesEventBusFactory(ServicesModule module) {
    this.module = module;
  }

  @Override
  public EventBus get() {
    return providesEventBus(module);
  }

  public static ServicesModule_ProvidesEventBusFactory create(ServicesModule module) {
    return new ServicesModule_ProvidesEventBusFactory(module);
  }

  /**
   * Preconditions.checkNotNull turns a null result into a NullPointerException with the fixed
   * message.
   */
  public static EventBus providesEventBus(ServicesModule instance) {
    return Preconditions.checkNotNull(instance.providesEventBus(), "Cannot return null from a non-@Nullable @Provides method");
  }
}
