/*
 * Callable that does nothing and returns Unit when called.
 */
package com.cymezo.idPhotoVerify.ui.preview

import java.util.concurrent.Callable

internal object NoOpCallable : Callable<Unit> {
    override fun call() {

    }
}
