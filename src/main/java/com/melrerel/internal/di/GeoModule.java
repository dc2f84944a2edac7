package com.melrerel.internal.di;

import android.content.Context;

import com.melrerel.internal.geo.GeoManager;

import dagger.Module;
import dagger.Provides;

import javax.inject.Singleton;

/**
 * Provides the geo manager instance for dependency injection.
 */
@Module
public class GeoModule {

    /**
     * Singleton scope gives one GeoManager per component instance, not one per process.
     */
    @Provides
    @Singleton
    public GeoManager provideGeoManager(Context context) {
        return new GeoManager(context);
    }
}
