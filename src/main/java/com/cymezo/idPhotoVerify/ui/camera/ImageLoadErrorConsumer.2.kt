package com.cymezo.idPhotoVerify.ui.camera

import com.cymezo.idPhotoVerify.util.LogUtil
import com.cymezo.idPhotoVerify.util.ToastUtil
import io.reactivex.functions.Consumer

internal object ImageLoadErrorConsumer : Consumer<Throwable> {
    override fun accept(e: Throwable) {
        ToastUtil.show("图片获取失败 ${e.localizedMessage}")
        LogUtil.log(e.localizedMessage)
    }
}
