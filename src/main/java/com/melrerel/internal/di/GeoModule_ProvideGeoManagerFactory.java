/*
 * Lets Dagger build a GeoManager through GeoModule: get() resolves the Context provider and calls
 * the static helper, which runs provideGeoManager and throws a NullPointerException with the given
 * message if the result is null.
 */
package com.melrerel.internal.di;

import android.content.Context;

import com.melrerel.internal.geo.GeoManager;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class GeoModule_ProvideGeoManagerFactory implements Factory<GeoManager> {
    private final GeoModule module;
    private final Provider<Context> contextProvider;

    public GeoModule_ProvideGeoManagerFactory(GeoModule module, Provider<Context> contextProvider) {
        this.module = module;
        this.contextProvider = contextProvider;
    }

    @Override
    public GeoManager get() {
        // Each call yields a new GeoManager, because the module constructs one every time and this
        // factory keeps none.
        return provideGeoManager(module, contextProvider.get());
    }

    public static GeoModule_ProvideGeoManagerFactory create(GeoModule module, Provider<Context> contextProvider) {
        return new GeoModule_ProvideGeoManagerFactory(module, contextProvider);
    }

    public static GeoManager provideGeoManager(GeoModule instance, Context context) {
        return Preconditions.checkNotNull(
                instance.provideGeoManager(context), "Cannot return null from a non-@Nullable @Provides method");
    }
}
