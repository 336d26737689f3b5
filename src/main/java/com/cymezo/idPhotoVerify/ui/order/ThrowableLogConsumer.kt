package com.cymezo.idPhotoVerify.ui.order

import com.cymezo.idPhotoVerify.util.ToastUtil
import io.reactivex.functions.Consumer

object ThrowableLogConsumer : Consumer<Throwable> {
    @Throws(Exception::class)
    override fun accept(throwable: Throwable) {
        ToastUtil . showError (throwable)
    }
}
