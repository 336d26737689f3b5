/*
 * Wraps ServiceModule.provideApiService in a Provider. Nothing is cached, so each get() asks the
 * Retrofit provider again and calls provideApiService on the result.
 */
package com.cymezo.idPhotoVerify.di.module;

import com.cymezo.idPhotoVerify.http.ApiService;

import retrofit2.Retrofit;

import javax.inject.Provider;

public final class ApiServiceModule {
    public static Provider<ApiService> provideApiService(final ServiceModule module, final Provider<Retrofit> retrofit) {
        return () -> module.provideApiService(retrofit.get());
    }
}
