/*
 * Works like RetrofitFactory, but provideVerifyRetrofit defaults to BuildConfig.BASE_URL instead
 * of API_BASE_URL; the same system property overrides both.
 */
package com.cymezo.idPhotoVerify.di.module;

import com.google.gson.Gson;

import okhttp3.OkHttpClient;
import retrofit2.Retrofit;

import javax.inject.Provider;

public final class VerifyRetrofitFactory {
    public static Provider<Retrofit> provideVerifyRetrofit(final ServiceModule module, final Provider<Gson> gson, final Provider<OkHttpClient> client) {
        return () -> module.provideVerifyRetrofit(gson.get(), client.get());
    }
}
