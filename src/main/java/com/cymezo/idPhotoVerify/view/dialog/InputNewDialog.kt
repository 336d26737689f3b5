package com.cymezo.idPhotoVerify.view.dialog

import android.app.AlertDialog
import android.content.Context
import android.content.DialogInterface
import android.widget.EditText

class InputNewDialog(context: Context) : AlertDialog(context) {

    interface InputDialogListener {
        fun onConfirmed(value: String?)
    }

    private val edit = EditText(context)
    private var listener: InputDialogListener? = null

    init {
        setView(edit)
        setTitle(" ")
        setButton(DialogInterface.BUTTON_NEGATIVE, " ") { _, _ -> }
        setButton(DialogInterface.BUTTON_POSITIVE, " ") { _, _ -> listener?.onConfirmed(edit.text.toString()) }
    }

    fun setListener(listener: InputDialogListener) {
        this.listener = listener
    }

    fun setShowText(hint: String, cancelText: String, okText: String) {
        edit.hint = hint
        getButton(DialogInterface.BUTTON_NEGATIVE).text = cancelText
        getButton(DialogInterface.BUTTON_POSITIVE).text = okText
    }

    fun showTitle(title: String) = setTitle(title)
}
