/*
 * Contract a presenter uses to reach its screen: context, HTTP services, Gson, a disposable
 * container, and loading, message, toast and error feedback.
 */
package com.cymezo.idPhotoVerify.ui.base

import android.content.Context

import androidx.annotation.StringRes

import com.google.gson.Gson
import com.cymezo.idPhotoVerify.http.ApiService
import com.cymezo.idPhotoVerify.http.HttpService

interface MvpView {

    val context2: Context
    val apiService: ApiService
    val dataSource: HttpService
    val disposables: io.reactivex.disposables.CompositeDisposable
    /**
     * Returns the same container as disposables unless an implementer overrides it.
     */
    val compositeDisposable: io.reactivex.disposables.CompositeDisposable get() = disposables
    val gson: Gson

    fun showLoadingDialog()

    fun hideLoading()

    fun showMessage(@StringRes messageRes: Int)

    fun showToast(message: String)

    fun showError(throwable: Throwable)
}
