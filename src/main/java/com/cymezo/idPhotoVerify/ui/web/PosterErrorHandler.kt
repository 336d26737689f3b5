package com.cymezo.idPhotoVerify.ui.web

import io.reactivex.functions.Consumer

internal object PosterErrorHandler : Consumer<Throwable> {
    override fun accept(throwable: Throwable) {

    }
}
