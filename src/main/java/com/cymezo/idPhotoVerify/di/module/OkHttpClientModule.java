/*
 * Provider for the simpler client from provideOkHttpClient, which has the Cache and only the
 * User-Key header interceptor.
 */
package com.cymezo.idPhotoVerify.di.module;

import okhttp3.Cache;
import okhttp3.OkHttpClient;

import javax.inject.Provider;

public final class OkHttpClientModule {
    public static Provider<OkHttpClient> provideOkHttpClient(final ServiceModule module, final Provider<Cache> cache) {
        return () -> module.provideOkHttpClient(cache.get());
    }
}
