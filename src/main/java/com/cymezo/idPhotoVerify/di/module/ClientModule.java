/*
 * Provider for the client from provideClient. Each get() pulls a Context, a Cache and a Gson from
 * their providers and builds a new client with all three interceptors.
 */
package com.cymezo.idPhotoVerify.di.module;

import android.content.Context;

import com.google.gson.Gson;

import okhttp3.Cache;
import okhttp3.OkHttpClient;

import javax.inject.Provider;

public final class ClientModule {
    public static Provider<OkHttpClient> provideClient(final ServiceModule module, final Provider<Context> context, final Provider<Cache> cache, final Provider<Gson> gson) {
        return () -> module.provideClient(context.get(), cache.get(), gson.get());
    }
}
