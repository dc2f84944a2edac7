/*
 * Dagger module that builds one AppConfigManager per component from the shared event bus, request
 * producer, network manager and socket factory.
 */
package com.melrerel.internal.di;

import com.melrerel.internal.eventbus.EventBus;
import com.melrerel.internal.network.NetworkManager;
import com.melrerel.internal.network.request.NetworkRequestFactoryProducer;
import com.melrerel.internal.service.AppConfigManager;

import dagger.Provides;

import javax.inject.Singleton;
import javax.net.ssl.SSLSocketFactory;

@dagger.Module
public class AppConfigModule {

	/**
	 * The manager receives the same four dependency types as the analytics engine, so one
	 * component can hand both the same network stack.
	 */
	@Provides
	@Singleton
	public AppConfigManager providesAppConfigManager(EventBus eventBus, NetworkRequestFactoryProducer networkRequestProducer, NetworkManager networkManager, SSLSocketFactory sslSocketFactory) {
		return new AppConfigManager(eventBus, networkRequestProducer, networkManager, sslSocketFactory);
	}
}
