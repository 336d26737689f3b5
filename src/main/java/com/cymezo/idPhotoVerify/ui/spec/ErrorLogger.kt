/*
 * Logs every Throwable it receives, so it can serve as an Rx error consumer.
 */
package com.cymezo.idPhotoVerify.ui.spec

import com.cymezo.idPhotoVerify.util.LogUtil
import io.reactivex.functions.Consumer

object ErrorLogger : Consumer<Throwable> {

    override fun accept(t: Throwable) {
        LogUtil.e(t)
    }
}
