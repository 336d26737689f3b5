/*
 * Shows any error it receives to the user by passing the throwable unchanged to
 * ToastUtil.showError.
 */
package com.cymezo.idPhotoVerify.ui.preview

import com.cymezo.idPhotoVerify.util.ToastUtil
import io.reactivex.functions.Consumer

internal object MarryPrintErrorReporter : Consumer<Throwable> {
    override fun accept(it: Throwable) {
        ToastUtil.showError(it)
    }
}
