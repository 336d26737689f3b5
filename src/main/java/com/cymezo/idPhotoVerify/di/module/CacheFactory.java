/*
 * Provider that calls ServiceModule.provideCache with the current Context on every get() and does
 * not keep the returned Cache.
 */
package com.cymezo.idPhotoVerify.di.module;

import android.content.Context;

import okhttp3.Cache;

import javax.inject.Provider;

public final class CacheFactory {
    public static Provider<Cache> provideCache(final ServiceModule module, final Provider<Context> context) {
        return () -> module.provideCache(context.get());
    }
}
