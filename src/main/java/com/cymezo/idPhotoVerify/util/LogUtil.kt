/*
 * Logging helpers under one tag. Each alias goes either to log at debug level or to e at error
 * level. Throwable errors are logged with their stack trace.
 */
package com.cymezo.idPhotoVerify.util

import android.util.Log

object LogUtil {
    private const val TAG = "idPhotoVerify"

    /**
     * Refers to this same object, so calls through it behave identically.
     */
    val logger = this

    fun log(message: Any?) {
        // A null message is logged as the text "null" through Kotlin's nullable toString.
        Log.d(TAG, message.toString())
    }

    fun d(message: String?) = log(message)

    @JvmStatic
    fun debug(message: String?) = log(message)

    fun li(message: String?) = log(message)

    fun print(message: String?) = log(message)

    fun logUrl(url: String?) = log(url)

    fun e(message: String?) {
        Log.e(TAG, message.toString())
    }

    fun error(message: String?) = e(message)

    fun e(throwable: Throwable) {
        Log.e(TAG, throwable.message, throwable)
    }

    fun logError(throwable: Throwable) = e(throwable)
}
