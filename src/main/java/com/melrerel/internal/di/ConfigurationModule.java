/*
 * Dagger module that exposes a Configuration object passed in at construction time as an
 * injectable singleton.
 */
package com.melrerel.internal.di;

import com.melrerel.internal.Configuration;

import dagger.Provides;

import javax.inject.Singleton;

@dagger.Module
public class ConfigurationModule {
	/**
	 * Supplied by the caller and returned unchanged on every request.
	 */
	private final Configuration configuration;

	public ConfigurationModule(Configuration configuration) {
		this.configuration = configuration;
	}

	@Singleton
	@Provides
	public Configuration providesConfiguration(){
		return configuration;
	}
}
