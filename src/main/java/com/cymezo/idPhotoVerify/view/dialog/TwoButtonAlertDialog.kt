package com.cymezo.idPhotoVerify.view.dialog

import android.app.Dialog
import android.content.Context

class TwoButtonAlertDialog {

    class Builder(private val context: Context) {
        private var title: String? = null
        private var message: String? = null
        private var okText: String? = null
        private var cancelText: String? = null
        private var okAction: (() -> Unit)? = null
        private var cancelAction: (() -> Unit)? = null

        fun title(title: String) = apply { this.title = title }

        fun message(message: String) = apply { this.message = message }

        fun ok(text: String?, action: () -> Unit) = apply {
            okText = text
            okAction = action
        }

        fun cancel(text: String?, action: () -> Unit) = apply {
            cancelText = text
            cancelAction = action
        }

        fun build(): Dialog = TwoButtonStyle1Dialog(context).also { dialog ->
            dialog.okaction = okAction
            dialog.canacelaction = cancelAction
            dialog.setOnShowListener {
                dialog.setTitle(title, null).setmessage(message).setOkBtn(okText ?: "确定").setCancelBtn(cancelText ?: "取消")
            }
        }
    }
}
