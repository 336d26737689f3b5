package com.cymezo.idPhotoVerify.ui.order

import com.cymezo.idPhotoVerify.model.http.BaseResponse
import com.cymezo.idPhotoVerify.util.ToastUtil
import io.reactivex.functions.Consumer

object SendSuccessConsumer : Consumer<BaseResponse>{
    @Throws(Exception::class)
    override fun accept(t: BaseResponse) {
        ToastUtil.showSuccess("发送成功~请到邮箱查看~~")
    }
}
