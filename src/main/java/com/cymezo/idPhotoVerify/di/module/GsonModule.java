/*
 * Provider over provideGson; every get() returns a newly constructed Gson.
 */
package com.cymezo.idPhotoVerify.di.module;

import com.google.gson.Gson;

import javax.inject.Provider;

public final class GsonModule {
    public static Provider<Gson> provideGson(final ServiceModule module) {
        return module::provideGson;
    }
}
