/*
 * Supplies the EventBus from ReceiverModule. Each get() calls the module, which builds a new
 * SimpleEventBus, since this factory keeps no instance.
 */
package com.melrerel.internal.di;

import com.melrerel.internal.eventbus.EventBus;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class ReceiverModule_ProvidesEventBusFactory implements Factory<EventBus> {
  private final ReceiverModule module;

  public ReceiverModule_ProvidesEventBusFactory(ReceiverModule module) {
    this.module = module;
  }

  @Override
  public EventBus get() {
    return providesEventBus(module);
  }

  public static ReceiverModule_ProvidesEventBusFactory create(ReceiverModule module) {
    return new ReceiverModule_ProvidesEventBusFactory(module);
  }

  /**
   * checkNotNull guards the result, throwing a NullPointerException with the fixed message on
   * null.
   */
  public static EventBus providesEventBus(ReceiverModule instance) {
    return Preconditions.checkNotNull(instance.providesEventBus(), "Cannot return null from a non-@Nullable @Provides method");
  }
}
