package com.cymezo.idPhotoVerify.ui.web

import io.reactivex.functions.Consumer

internal object ShareErrorHandler : Consumer<Throwable> {
    override fun accept(throwable: Throwable) {

    }
}
