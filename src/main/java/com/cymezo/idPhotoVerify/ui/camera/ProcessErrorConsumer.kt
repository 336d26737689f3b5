/*
 * Reports an image-processing failure by logging its message, hiding the view's loading indicator
 * and then showing an error dialog that contains the message.
 */
package com.cymezo.idPhotoVerify.ui.camera

import com.cymezo.idPhotoVerify.util.LogUtil
import io.reactivex.functions.Consumer

internal class ProcessErrorConsumer(private val path: String, private val view: ImageCheckerView) : Consumer<Throwable> {
    override fun accept(error: Throwable) {
        LogUtil.error(error.localizedMessage);
        view.hideLoading()
        view.showErrorDialog("图片处理失败 " + error.localizedMessage)
    }
}
