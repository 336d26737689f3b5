/*
 * Throws when an upload response is not successful, turning it into an Rx error. A fixed message
 * is used when none is present.
 */
package com.cymezo.idPhotoVerify.ui.preview

import io.reactivex.functions.Consumer
import okhttp3.ResponseBody
import retrofit2.Response

object ResponseChecker : Consumer<Response<ResponseBody>> {
    override fun accept(response: Response<ResponseBody>) {
        if (!response.isSuccessful) {
            throw RuntimeException(response.message() ?: "上传失败")
        }
    }
}
