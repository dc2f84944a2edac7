/*
 * Builds a NativeInAppEventService on demand by pulling six dependencies from their providers and
 * passing them, with the InAppModule instance, to the module's provideNativeInAppEventService
 * method. The get method is the runtime path, while create and the static
 * provideNativeInAppEventService method let an owning component build the factory or call the
 * module directly. No result is cached here, so each get call resolves every provider again and
 * invokes the module again. Any sharing of instances comes from how the providers themselves are
 * scoped.
 */
package com.melrerel.internal.di;

import android.content.Context;

import com.melrerel.internal.device.DeviceManager;
import com.melrerel.internal.eventbus.EventBus;
import com.melrerel.internal.inapp.NativeInAppEventService;
import com.melrerel.internal.inapp.api.DMCDeviceRequestFactoryProducer;
import com.melrerel.internal.network.NetworkManager;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;
import javax.net.ssl.SSLSocketFactory;

public final class InAppModule_ProvideNativeInAppEventServiceFactory implements Factory<NativeInAppEventService> {
  /**
   * Module whose provideNativeInAppEventService method does the actual construction; the static
   * proxy calls it directly, so it must not be null.
   */
  private final InAppModule module;

  private final Provider<Context> contextProvider;

  private final Provider<DeviceManager> deviceManagerProvider;

  private final Provider<EventBus> eventBusProvider;

  private final Provider<NetworkManager> networkManagerProvider;

  /**
   * Supplies the DMCDeviceRequestFactoryProducer that the module receives as its fifth argument,
   * after the NetworkManager.
   */
  private final Provider<DMCDeviceRequestFactoryProducer> nativeInAppRequestFactoryProducerProvider;

  private final Provider<SSLSocketFactory> sslSocketFactoryProvider;

  public InAppModule_ProvideNativeInAppEventServiceFactory(InAppModule module, Provider<Context> contextProvider,
      Provider<DeviceManager> deviceManagerProvider, Provider<EventBus> eventBusProvider,
      Provider<NetworkManager> networkManagerProvider,
      Provider<DMCDeviceRequestFactoryProducer> nativeInAppRequestFactoryProducerProvider,
      Provider<SSLSocketFactory> sslSocketFactoryProvider) {
    this.module = module;
    this.contextProvider = contextProvider;
    this.deviceManagerProvider = deviceManagerProvider;
    this.eventBusProvider = eventBusProvider;
    this.networkManagerProvider = networkManagerProvider;
    this.nativeInAppRequestFactoryProducerProvider = nativeInAppRequestFactoryProducerProvider;
    this.sslSocketFactoryProvider = sslSocketFactoryProvider;
  }

  /**
   * Providers are resolved left to right in the module method's parameter order, so if one
   * provider throws, the providers after it are never called.
   */
  @Override public NativeInAppEventService get() {
    return provideNativeInAppEventService(module, contextProvider.get(), deviceManagerProvider.get(), eventBusProvider.get(), networkManagerProvider.get(), nativeInAppRequestFactoryProducerProvider.get(), sslSocketFactoryProvider.get());
  }

  public static InAppModule_ProvideNativeInAppEventServiceFactory create(InAppModule module,
      Provider<Context> contextProvider, Provider<DeviceManager> deviceManagerProvider,
      Provider<EventBus> eventBusProvider, Provider<NetworkManager> networkManagerProvider,
      Provider<DMCDeviceRequestFactoryProducer> nativeInAppRequestFactoryProducerProvider,
      Provider<SSLSocketFactory> sslSocketFactoryProvider) {
    // Only stores the module and providers; no provider is called until get runs.
    return new InAppModule_ProvideNativeInAppEventServiceFactory(module, contextProvider, deviceManagerProvider, eventBusProvider, networkManagerProvider, nativeInAppRequestFactoryProducerProvider, sslSocketFactoryProvider);
  }

  /**
   * Proxies {@link InAppModule#provideNativeInAppEventService(Context, DeviceManager, EventBus, NetworkManager, DMCDeviceRequestFactoryProducer, SSLSocketFactory)}.
   */
  public static NativeInAppEventService provideNativeInAppEventService(InAppModule instance, Context context, DeviceManager deviceManager, EventBus eventBus, NetworkManager networkManager, DMCDeviceRequestFactoryProducer nativeInAppRequestFactoryProducer, SSLSocketFactory sslSocketFactory) {
    // checkNotNull throws a NullPointerException with this message if the module returns null, so
    // get never hands null to a caller.
    return Preconditions.checkNotNull(instance.provideNativeInAppEventService(context, deviceManager, eventBus, networkManager, nativeInAppRequestFactoryProducer, sslSocketFactory), "Cannot return null from a non-@Nullable @Provides method");
  }
}
