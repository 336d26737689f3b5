/*
 * Error consumer that only logs the throwable through ToastUtil.logError. It does no view cleanup.
 */
package com.cymezo.idPhotoVerify.ui.preview

import com.cymezo.idPhotoVerify.util.ToastUtil
import io.reactivex.functions.Consumer

object ThrowableLogger : Consumer<Throwable> {
    override fun accept(e: Throwable) {
        ToastUtil.logError(e)
    }
}
