/*
 * Provider that creates a Tencent instance on each get(), using the QQ app id from
 * GlobalConfig.config and the Context from its provider.
 */
package com.cymezo.idPhotoVerify.di.module;

import android.content.Context;

import com.tencent.tauth.Tencent;

import javax.inject.Provider;

public final class TencentModule {
    public static Provider<Tencent> provideTencent(final ServiceModule module, final Provider<Context> context) {
        return () -> module.provideTencent(context.get());
    }
}
