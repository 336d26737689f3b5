/*
 * An AlertDialog holding one text field capped at CONTENT_MAX characters, built through a Builder
 * whose setters all act on one dialog created up front and return the builder for chaining.
 */
package com.cymezo.idPhotoVerify.view.dialog

import android.app.AlertDialog
import android.content.Context
import android.content.DialogInterface
import android.text.InputFilter
import android.widget.EditText

const val CONTENT_MAX = 30
const val CONTENT_MIN = 0

class InputAlertDialog(context: Context) : AlertDialog(context) {

    private val edit = EditText(context).apply { filters = arrayOf(InputFilter.LengthFilter(CONTENT_MAX)) }

    init {
        setView(edit)
    }

    class Builder(context: Context) {
        private val dialog = InputAlertDialog(context)

        fun title(title: String) = apply { dialog.setTitle(title) }

        fun message(message: String) = apply { dialog.setMessage(message) }

        fun cancel(text: String, action: () -> Unit) = apply {
            dialog.setButton(DialogInterface.BUTTON_NEGATIVE, text) { _, _ -> action() }
        }

        fun ok(text: String, action: (String) -> Unit) = apply {
            // The field's text is read when the button is tapped, not when ok is called.
            dialog.setButton(DialogInterface.BUTTON_POSITIVE, text) { _, _ -> action(dialog.edit.text.toString()) }
        }

        /**
         * Returns the same instance on each call, so repeated calls share one dialog.
         */
        fun build() = dialog
    }
}
