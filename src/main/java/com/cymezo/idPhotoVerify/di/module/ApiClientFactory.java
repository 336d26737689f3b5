/*
 * Wraps ServiceModule.provideApiClient in a Provider. Each get() takes a Retrofit from the given
 * provider and creates an HttpService from it.
 */
package com.cymezo.idPhotoVerify.di.module;

import com.cymezo.idPhotoVerify.http.HttpService;

import retrofit2.Retrofit;

import javax.inject.Provider;

public final class ApiClientFactory {
    public static Provider<HttpService> provideApiClient(final ServiceModule module, final Provider<Retrofit> retrofit) {
        return () -> module.provideApiClient(retrofit.get());
    }
}
