package com.cymezo.idPhotoVerify.view.dialog

import android.app.ProgressDialog
import android.content.Context

class ImageLoading(context: Context) : ProgressDialog(context) {

    fun showLoading(message: String) {
        setMessage(message)
        show()
    }
}
