/*
 * Handles image errors in two ways. An instance shows a load-failure toast, logs at error level
 * and hides the view's loading indicator. The companion object shows a fetch-failure toast and
 * logs without touching any view.
 */
package com.cymezo.idPhotoVerify.ui.camera

import com.cymezo.idPhotoVerify.util.LogUtil
import com.cymezo.idPhotoVerify.util.ToastUtil
import io.reactivex.functions.Consumer

internal class ImageLoadErrorConsumer(private val view: ImageCheckerView) : Consumer<Throwable> {
    override fun accept(error: Throwable) {
        ToastUtil.show("图片加载失败 " + error.localizedMessage)
        LogUtil.error(error.localizedMessage);
        view.hideLoading()
    }

    companion object : Consumer<Throwable> {
        override fun accept(e: Throwable) {
            ToastUtil.show("图片获取失败 ${e.localizedMessage}")
            LogUtil.log(e.localizedMessage)
        }
    }
}
