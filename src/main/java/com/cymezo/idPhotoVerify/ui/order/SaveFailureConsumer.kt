package com.cymezo.idPhotoVerify.ui.order

import com.cymezo.idPhotoVerify.util.LogUtil
import com.cymezo.idPhotoVerify.util.ToastUtil
import io.reactivex.functions.Consumer

object SaveFailureConsumer : Consumer<Throwable> {
    @Throws(Exception::class)
    override fun accept(throwable: Throwable) {
        ToastUtil.showToast("图片保存失败")
        LogUtil.logError(throwable)
    }
}
