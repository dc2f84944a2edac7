/*
 * Declares the Dagger bindings for networking: the HTTP client, the connectivity listener, the TLS
 * socket factory, the request factory producer and the NetworkManager that combines them. Every
 * method is @Singleton, so within a component each binding is created once and then reused.
 * NetworkManager depends on three of the other bindings here, which Dagger resolves before calling
 * providesNetworkManager.
 */
package com.melrerel.internal.di;

import android.content.Context;

import com.melrerel.internal.api.request.MelrerelDeviceRequestFactoryProducer;
import com.melrerel.internal.eventbus.EventBus;
import com.melrerel.internal.network.NetworkClient;
import com.melrerel.internal.network.NetworkConnectivityListener;
import com.melrerel.internal.network.NetworkManager;
import com.melrerel.internal.network.impl.HttpNetworkClient;
import com.melrerel.internal.network.impl.NetworkManagerImpl;
import com.melrerel.internal.network.impl.TLSSocketFactory;
import com.melrerel.internal.network.request.NetworkRequestFactoryProducer;

import dagger.Provides;

import javax.inject.Singleton;
import javax.net.ssl.SSLSocketFactory;

@dagger.Module
public class NetworkModule {

	@Singleton
	@Provides
	public NetworkClient providesNetworkClient() {
		// Takes no arguments, so this binding does not depend on any other binding.
		return new HttpNetworkClient();
	}

	@Singleton
	@Provides
	public NetworkManager providesNetworkManager(NetworkClient networkClient, EventBus eventBus, Context context, NetworkConnectivityListener networkConnectivityListener, NetworkRequestFactoryProducer networkRequestFactoryProducer) {
		// Receives the singleton client, listener and request factory producer bound in this
		// module, plus the EventBus and Context from elsewhere.
		return new NetworkManagerImpl(networkClient, eventBus, context, networkConnectivityListener, networkRequestFactoryProducer);
	}

	@Singleton
	@Provides
	public NetworkConnectivityListener providesNetworkConnectivityListener(Context context, EventBus eventBus) {
		return new NetworkConnectivityListener(context, eventBus);
	}

	@Singleton
	@Provides
	public SSLSocketFactory provideSocketFactory() {
		// Any SSLSocketFactory injected in this component, including the one the in-app service
		// factories receive, is this one shared TLSSocketFactory.
		return new TLSSocketFactory();
	}

	@Singleton
	@Provides
	public NetworkRequestFactoryProducer networkRequestFactoryProducer(MelrerelDeviceRequestFactoryProducer melrerelDeviceRequestFactoryProducer) {
		// Returns its argument unchanged, binding the NetworkRequestFactoryProducer interface to
		// the MelrerelDeviceRequestFactoryProducer instance.
		return melrerelDeviceRequestFactoryProducer;
	}

}
