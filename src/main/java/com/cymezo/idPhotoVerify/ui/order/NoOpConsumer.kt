package com.cymezo.idPhotoVerify.ui.order

import io.reactivex.functions.Consumer

object NoOpConsumer : Consumer<Unit> {
    override fun accept(t: Unit?) {

    }
}
