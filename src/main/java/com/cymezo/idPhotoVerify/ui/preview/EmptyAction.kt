/*
 * RxJava Action whose run does nothing, for places where no completion step is needed.
 */
package com.cymezo.idPhotoVerify.ui.preview

import io.reactivex.functions.Action

internal object EmptyAction : Action {
    override fun run() {
    }
}
