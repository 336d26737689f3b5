/*
 * Ignores the incoming error's details and always shows one fixed preview-failure message through
 * ToastUtil.showError.
 */
package com.cymezo.idPhotoVerify.ui.preview

import com.cymezo.idPhotoVerify.util.ToastUtil
import io.reactivex.functions.Consumer

internal object PreviewFailureReporter : Consumer<Throwable> {
    override fun accept(error: Throwable) {
        ToastUtil.showError(Throwable("图片预览失败"))
    }
}
