/*
 * Unwraps a Result<T> into its body, throwing on a transport or API failure. It checks the
 * transport error first because the response is absent in that case.
 */
package com.cymezo.idPhotoVerify.http

import com.cymezo.idPhotoVerify.App
import io.reactivex.functions.Function
import retrofit2.adapter.rxjava2.Result

class ResponseMapper<T> : Function<Result<T>, T> {

    private val app: App = App.getInstance()

    override fun apply(httpResult: Result<T>): T {
        HttpTools.handleInternetError(httpResult)
        val response = httpResult.response()
        HttpTools.handlerHttpError(app, response!!)
        return response.body()!!
    }

}
