/*
 * Logs the method and URL of every OkHttp request when it starts and when it ends. A request that
 * fails with an IOException is logged with the error text and rethrown.
 */
package com.cymezo.idPhotoVerify.http

import com.cymezo.idPhotoVerify.util.LogUtil
import java.io.IOException
import okhttp3.Interceptor
import okhttp3.Response

class LoggingInterceptor : Interceptor {

    override fun intercept(chain: Interceptor.Chain): Response {

        var request = chain.request()

        val requestUrl = request.url().toString()

        LogUtil.log("request start @${request.method()} $requestUrl")

        val response: Response
        try {
            response = chain.proceed(request)
        } catch (e: IOException) {

            LogUtil.log("request end @${request.method()} $requestUrl ${e.message}")
            // The rethrown exception carries the URL as its message and the original as its cause.
            // HttpTools inspects that cause, and HttpTools.message strips the URL part.
            throw IOException(requestUrl, e)
        }

        // This point is reached only when proceed returned, and the response is passed on
        // untouched.
        LogUtil.log("request end  @${request.method()} $requestUrl")


        return response
    }

}
