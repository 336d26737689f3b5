/*
 * Contract for showing and hiding a loading indicator.
 */
package com.cymezo.idPhotoVerify.ui.base

interface LoadingView {
    fun showLoading()
    fun hideLoading()
}
