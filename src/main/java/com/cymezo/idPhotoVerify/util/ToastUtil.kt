/*
 * Shows short toasts on the app instance, either as plain text or through a given ToastView used
 * as the toast's own view. Errors become text through HttpTools.message before they are shown.
 * Every other function forwards to one of these two, except showLong, which alone uses the long
 * duration.
 */
package com.cymezo.idPhotoVerify.util

import android.widget.Toast
import androidx.annotation.StringRes
import com.cymezo.idPhotoVerify.App
import com.cymezo.idPhotoVerify.http.HttpTools
import com.cymezo.idPhotoVerify.view.ToastView

object ToastUtil {

    fun show(message: String?) {
        Toast.makeText(App.instance, message, Toast.LENGTH_SHORT).show()
    }

    /**
     * The message is put on the view before the view becomes the toast's content, and a new Toast
     * is made on each call.
     */
    fun show(message: String, toastView: ToastView) {
        toastView.showMessage(message)
        Toast(App.instance).apply {
            view = toastView
            duration = Toast.LENGTH_SHORT
        }.show()
    }

    fun show(throwable: Throwable) = showError(throwable)

    fun showError(throwable: Throwable) = show(HttpTools.message(throwable))

    fun showThrowable(throwable: Throwable) = showError(throwable)

    fun logError(throwable: Throwable) = showError(throwable)

    fun showToast(message: String) = show(message)

    /**
     * The string resource is resolved through the app instance, so no caller context is needed.
     */
    fun showToast(@StringRes messageRes: Int) = show(App.instance.getString(messageRes))

    fun showToast(message: String, toastView: ToastView) = show(message, toastView)

    fun showMessage(message: String) = show(message)

    fun showMessage(message: String, toastView: ToastView) = show(message, toastView)

    fun toast(message: String) = show(message)

    fun error(message: String) = show(message)

    fun showShort(message: String) = show(message)

    fun showSuccess(message: String) = show(message)

    fun showLong(message: String) {
        Toast.makeText(App.instance, message, Toast.LENGTH_LONG).show()
    }
}
