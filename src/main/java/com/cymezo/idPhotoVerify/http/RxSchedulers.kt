/*
 * Every transformer here, at the top level and in IO, returns HttpTools.setThreads(), so the names
 * are interchangeable and callers get the same threading whichever one they use. The error helpers
 * also forward to HttpTools.
 */
package com.cymezo.idPhotoVerify.http

import io.reactivex.ObservableTransformer

object RxSchedulers {

    fun <T> applySchedulers(): ObservableTransformer<T, T> = HttpTools.setThreads()

    fun <T> ioToMain(): ObservableTransformer<T, T> = HttpTools.setThreads()

    fun <T> io_main(): ObservableTransformer<T, T> = HttpTools.setThreads()

    fun <T> transformer(): ObservableTransformer<T, T> = HttpTools.setThreads()

    fun getErrorMessage(throwable: Throwable): String = HttpTools.message(throwable)

    object IO {

        // The invoke operator lets callers use IO itself as a function call, e.g.
        // compose(RxSchedulers.IO()).
        operator fun <T> invoke(): ObservableTransformer<T, T> = HttpTools.setThreads()

        fun <T> applySchedulers(): ObservableTransformer<T, T> = HttpTools.setThreads()

        fun <T> transformer(): ObservableTransformer<T, T> = HttpTools.setThreads()

        fun <T> transform(): ObservableTransformer<T, T> = HttpTools.setThreads()

        fun <T> ioTransformer(): ObservableTransformer<T, T> = HttpTools.setThreads()

        fun <T> schedule(): ObservableTransformer<T, T> = HttpTools.setThreads()

        // Negates HttpTools.networkUnavailable(), so true means that check found the network
        // reachable.
        fun isNetworkAvailable(): Boolean = !HttpTools.networkUnavailable()

        fun handleError(error: Throwable) = HttpTools.handleInternetError(error)
    }
}
