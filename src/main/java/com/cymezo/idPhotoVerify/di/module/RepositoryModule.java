/*
 * Provider that builds a new AccountManager around the HttpService it takes from its provider on
 * each get().
 */
package com.cymezo.idPhotoVerify.di.module;

import com.cymezo.idPhotoVerify.http.HttpService;
import com.cymezo.idPhotoVerify.util.AccountManager;

import javax.inject.Provider;

public final class RepositoryModule {
    public static Provider<AccountManager> provideRepository(final ServiceModule module, final Provider<HttpService> httpService) {
        return () -> module.provideRepository(httpService.get());
    }
}
