package com.cymezo.idPhotoVerify.ui.base

import android.content.Context

import androidx.annotation.q0

import com.google.gson.Gson
import com.cymezo.idPhotoVerify.http.ApiService
import com.cymezo.idPhotoVerify.http.HttpService

interface MvpView {

    val context2: Context
    val apiService: ApiService
    val dataSource: HttpService
    val disposables: io.reactivex.disposables.a
    val gson: Gson

    fun showLoading2()

    fun hideLoading()

    fun showMessage(@q0 messageRes: Int)

    fun showToast(message: String)

    fun showError(throwable: Throwable)
}
