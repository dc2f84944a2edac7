/*
 * Dagger module that builds the analytics engine and the event queue it reads from. Both bindings
 * are @Singleton, so within one component every consumer gets the same SimpleAnalyticsEngine, and
 * that engine is built on the same queue.
 */
package com.melrerel.internal.di;

import com.melrerel.internal.analytics.Analytics;
import com.melrerel.internal.analytics.EventQueue;
import com.melrerel.internal.analytics.PersistedCommandWrapperEventQueue;
import com.melrerel.internal.analytics.SimpleAnalyticsEngine;
import com.melrerel.internal.eventbus.EventBus;
import com.melrerel.internal.network.NetworkManager;
import com.melrerel.internal.network.request.NetworkRequestFactoryProducer;
import com.melrerel.internal.persistence.Persistence;

import dagger.Provides;

import javax.inject.Singleton;
import javax.net.ssl.SSLSocketFactory;

@dagger.Module
public class AnalyticsModule {

	@Provides
	@Singleton
	public Analytics provideAnalytics(EventQueue eventsQueue, NetworkManager networkManager, EventBus eventBus, NetworkRequestFactoryProducer requestProducer, SSLSocketFactory sslSocketFactory) {
		return new SimpleAnalyticsEngine(eventsQueue, networkManager, eventBus, requestProducer, sslSocketFactory);
	}

	/**
	 * The queue is backed by the injected Persistence, and its singleton scope means the engine
	 * and any other injection point in the component share this one queue instance.
	 */
	@Provides
	@Singleton
	public EventQueue provideEventQueue(Persistence persistence) {
		return new PersistedCommandWrapperEventQueue(persistence);
	}
}
