/*
 * Exposes AppModule.provideContext as a Provider, so every get() returns the same Application.
 */
package com.cymezo.idPhotoVerify.di.module;

import android.content.Context;

import javax.inject.Provider;

public final class ContextModule {
    public static Provider<Context> provideContext(final AppModule module) {
        return module::provideContext;
    }
}
