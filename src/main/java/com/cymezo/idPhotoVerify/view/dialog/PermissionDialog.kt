package com.cymezo.idPhotoVerify.view.dialog

import android.content.Context

class PermissionDialog(context: Context) : TwoButtonStyle1Dialog(context) {

    interface InputDialogListener {
        fun onConfirmed()

        fun onCancel()
    }

    fun setListener(listener: InputDialogListener) {
        okaction = listener::onConfirmed
        canacelaction = listener::onCancel
    }

    fun setShowText(cancelText: String, okText: String) {
        setCancelBtn(cancelText)
        setOkBtn(okText)
    }

    fun showTitle(title: String) {
        setTitle(title, null)
    }

    fun showContent(content: String) {
        setmessage(content)
    }
}
