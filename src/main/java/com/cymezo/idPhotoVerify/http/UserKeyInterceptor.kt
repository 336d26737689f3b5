/*
 * Refreshes the user key and retries once when a successful HTTP response reports body code 408 or
 * 423. The first attempt is sent as it arrived. On refresh, the new key is fetched synchronously,
 * stored in the session preferences and GlobalConfig, and the request is re-sent with a User-Key
 * header.
 */
package com.cymezo.idPhotoVerify.http

import com.google.gson.Gson
import com.cymezo.idPhotoVerify.App
import com.cymezo.idPhotoVerify.GlobalConfig
import com.cymezo.idPhotoVerify.model.http.BaseResponse
import com.cymezo.idPhotoVerify.util.SharedPreferenceHelper
import okhttp3.Interceptor
import okhttp3.Response

class UserKeyInterceptor(val gson: Gson): Interceptor {


    private fun proceedWithUserKey(chain: Interceptor.Chain): Response {
        val request = chain.request()
            .newBuilder()
            .header("User-Key", GlobalConfig.config.userKey)
            .build()

        return chain.proceed(request)
    }

    override fun intercept(chain: Interceptor.Chain): Response {
        val response = chain.proceed(chain.request())

        if (!response.isSuccessful) {
            return response
        }

        // peekBody copies the body, so the caller can still read the original response afterwards.
        val body = response.peekBody(Long.MAX_VALUE).string()

        try {
            val baseResponse = gson.fromJson(body, BaseResponse::class.java)

            if (baseResponse.code == 408 || baseResponse.code == 423) {
                // If the key call returns no key, the original response is passed back. Any
                // exception, such as a JSON parse or key request failure, is swallowed by the
                // catch below, and the original is returned.
                val userKey = App.getComponent().apiService.userKey.execute()?.body()?.userKey ?: return response

                SharedPreferenceHelper.Session.setUserId(userKey)

                GlobalConfig.config.userKey = userKey

                // The first response is closed before the retry to release its connection.
                response.close()
                return proceedWithUserKey(chain)
            }
        } catch (e: Exception) {
            // ignore
        }
        return response
    }

}
