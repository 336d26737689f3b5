/*
 * Provider over provideExecutor. Nothing here caches the result, so each get() creates another
 * single-thread ExecutorService.
 */
package com.cymezo.idPhotoVerify.di.module;

import java.util.concurrent.ExecutorService;

import javax.inject.Provider;

public final class ExecutorModule {
    public static Provider<ExecutorService> provideExecutor(final ServiceModule module) {
        return module::provideExecutor;
    }
}
