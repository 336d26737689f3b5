/*
 * Converts failures from Retrofit calls into InternetException or HttpException so that screens
 * can show a localized message. Transport failures go through handleInternetError, which picks a
 * message from the exception type. Received responses go through handlerHttpError, which also
 * treats the code inside a successful body as an application status. ResponseMapper runs the
 * Result overload first and then the response check. message and checkError turn the resulting
 * exceptions into UI text, and setThreads moves work to the IO scheduler and delivery to the main
 * thread.
 */
package com.cymezo.idPhotoVerify.http

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkInfo
import com.google.gson.JsonParseException
import com.cymezo.idPhotoVerify.App
import com.cymezo.idPhotoVerify.GlobalConfig
import com.cymezo.idPhotoVerify.R
import com.cymezo.idPhotoVerify.model.http.BaseResponse
import com.cymezo.idPhotoVerify.model.http.Error
import com.cymezo.idPhotoVerify.util.LogUtil
import com.cymezo.idPhotoVerify.util.ToastUtil
import io.reactivex.Observable
import io.reactivex.ObservableSource
import io.reactivex.ObservableTransformer
import io.reactivex.android.schedulers.AndroidSchedulers
import java.io.IOException
import java.net.ConnectException
import java.net.SocketTimeoutException
import java.net.UnknownHostException
import retrofit2.Response
import retrofit2.adapter.rxjava2.Result

object HttpTools {

    /**
     * Every branch throws, so this never returns normally. The offline check comes first, so with
     * no connection the no_internet text wins over any specific cause.
     */
    fun handleInternetError(error: Throwable) {
        val application = App.getInstance()

        when {
            HttpTools.networkUnavailable() -> throw InternetException(application.getString(R.string.no_internet), error)
            // The cause is checked as well because LoggingInterceptor rethrows IO failures as a
            // new IOException that wraps the original.
            error is ConnectException || error.cause is ConnectException -> throw InternetException(application.getString(R.string.generic_server_down_3), error)
            error is UnknownHostException || error.cause is UnknownHostException -> throw InternetException(application.getString(R.string.generic_server_down_3), error)
            error is SocketTimeoutException || error.cause is SocketTimeoutException -> throw InternetException(application.getString(R.string.generic_server_timeout), error)
            // An already converted InternetException is rethrown unchanged, but only when none of
            // the earlier checks matched.
            error is InternetException -> throw error
            else -> {
                LogUtil.log(error)
                throw InternetException(application.getString(R.string.unknown_error), error)
            }
        }

    }

    /**
     * This returns normally only for an accepted status; every other path throws an HttpException
     * or an InternetException. A successful response whose body is not a BaseResponse is accepted
     * as is.
     */
    internal fun <T> handlerHttpError(context: Context, response: Response<T>) {
        cacheLog(response)

        val error: Error? = when {
            response.isSuccessful -> {
                val body = response.body() as? BaseResponse ?: return
                // Body codes 200–209 and 447 count as success. For example, HTTP 200 with body
                // code 401 becomes Error(body.error, 401) and then an HttpException carrying HTTP
                // code 200.
                if (body.code in 200..209) {
                    return
                }
                if (body.code == 447) {
                   return
                }
                Error(body.error!!, body.code)
            }
            else -> try {
                val errorString = response.errorBody()!!.string()
                LogUtil.log("errorString $errorString")
                App.getComponent().gson.fromJson(errorString, Error::class.java)
            } catch (ex: Exception) {
                when (ex) {
                    is IOException, is JsonParseException, is NullPointerException -> {
                        if (GlobalConfig.config.isDebug) {
                            ToastUtil.show(ex.localizedMessage)
                        }
                        when {
                            // If the body is unreadable, a 5xx status counts as a server outage.
                            // Any other status, for example 404, yields an Error whose text is
                            // formatted with 404 and whose code is 404.
                            response.code() >= 500 -> throw InternetException(context.getString(R.string.unknown_error), ex)
                            else -> {
                                LogUtil.log(ex.localizedMessage)
                                Error(context.getString(R.string.unknown_error_with_code, response.code()), response.code())
                            }
                        }
                    }
                    else -> throw ex
                }
            }
        }

        throwHttpException(error, response)
    }

    /**
     * The HttpException records the HTTP status, the possibly null parsed Error, and the request
     * URL.
     */
    private fun throwHttpException(error: Error?, response: Response<*>) {
        throw HttpException(response.code(), error, response.raw().request().url().toString())
    }

    /**
     * This logs only when OkHttp served the response from its cache or validated it against the
     * cache.
     */
    private fun cacheLog(response: Response<*>) {
        val hasCache = response.raw().cacheResponse() != null
        val hasNetworkResponse = response.raw().networkResponse() != null

        if (!hasCache) {
            return
        }

        LogUtil.log("has cache: $hasCache, has network response: $hasNetworkResponse")
    }

    /**
     * This is a no-op when the Result holds a response, whatever its status. A Result with isError
     * set always leads to a throw.
     */
    internal fun handleInternetError(httpResult: Result<*>) {
        if (!httpResult.isError) {
            return
        }

        val error = httpResult.error()!!
        handleInternetError(error)
    }

    /**
     * The unchecked cast is sound because the shared transformer only changes schedulers and never
     * touches the items.
     */
    fun <T> setThreads(): ObservableTransformer<T, T> = ThreadSwitchTransformer as ObservableTransformer<T, T>

    /**
     * The consumer receives the message only for an InternetException or HttpException, and
     * receives null for anything else, including a null throwable.
     */
    fun checkError(throwable: Throwable?, consumer: (String?) -> Unit) {
        consumer(throwable.takeIf(this::checkError)?.message)
    }

    // For internet errors the message is cut off where the request URL begins
    fun message(throwable: Throwable): String {
        val deepestException = (throwable as? InternetException)?.originalError as? InternetException ?: throwable

        return when {
            checkError(deepestException) -> deepestException.localizedMessage
                .let { "${if (it.contains("http")) it.substring(0, it.indexOf("http")) else it}" }
            else -> deepestException.localizedMessage
        }
    }

    fun checkError(e: Throwable?): Boolean {
        return e is InternetException || e is HttpException

    }

    fun networkUnavailable(): Boolean {
        return !networkAvailable()
    }

    /**
     * A missing network array counts as offline. Otherwise, any single network in the CONNECTED
     * state is enough to count as online.
     */
    private fun networkAvailable(): Boolean {
        val connectivityManager =
                App.getInstance().getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val networks = connectivityManager.allNetworkInfo ?: return false

        return networks.any { it.state == NetworkInfo.State.CONNECTED }
    }

    /**
     * Subscription and disposal both run on the app's IO scheduler, and emissions arrive on the
     * Android main thread.
     */
    private object ThreadSwitchTransformer : ObservableTransformer<Any, Any> {
        override fun apply(observable: Observable<Any>): ObservableSource<Any> {
            return observable
                    .subscribeOn(App.getIoScheduler())
                    .unsubscribeOn(App.getIoScheduler())
                    .observeOn(AndroidSchedulers.mainThread())
        }
    }
}
