/*
 * Shows a two-button dialog in the normal_dialog style. onCreate inflates the layout and wires
 * both buttons to run their optional action and then dismiss. The chainable setters fill in or
 * hide the title, message and buttons by looking up views in that layout. They therefore need
 * onCreate to have run first, which Android does on the first show() or create().
 */
package com.cymezo.idPhotoVerify.view.dialog

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.View
import android.widget.TextView
import com.cymezo.idPhotoVerify.R

open class TwoButtonStyle1Dialog(context: Context) : Dialog(context, R.style.normal_dialog) {

    /**
     * Runs on a click just before the dialog dismisses; when null, the button only dismisses.
     */
    var okaction: (() -> Unit)? = null
    var canacelaction: (() -> Unit)? = null


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_two_btn_1)

        findViewById<TextView>(R.id.okBtn).setOnClickListener {
            okaction?.invoke()
            dismiss()
        }

        findViewById<TextView>(R.id.cancelBtn).setOnClickListener {
            canacelaction?.invoke()
            dismiss()
        }

    }

    /**
     * Null or empty text hides the button with GONE, so it frees its space, and any earlier text
     * stays; a later non-empty call shows it again. Colors are color values as passed to
     * setTextColor, and null keeps the current one. Returns this so calls chain, e.g. show() then
     * setTitle(...).setOkBtn(...).
     */
    fun setOkBtn(text: String?, textcolor: Int? = null, backcolor: Int? = null): TwoButtonStyle1Dialog {
        if (text.isNullOrEmpty()) {
            findViewById<TextView>(R.id.okBtn).visibility = View.GONE
        } else {
            findViewById<TextView>(R.id.okBtn).text = text
            findViewById<TextView>(R.id.okBtn).visibility = View.VISIBLE
        }
        textcolor?.let {
            findViewById<TextView>(R.id.okBtn).setTextColor(it)
        }
        backcolor?.let {
            findViewById<TextView>(R.id.okBtn).setBackgroundColor(it)
        }
        return this

    }

    /**
     * Follows the same hide, show and color rules as setOkBtn, for the cancel button.
     */
    fun setCancelBtn(text: String?, textcolor: Int? = null, backcolor: Int? = null): TwoButtonStyle1Dialog {
        if (text.isNullOrEmpty()) {
            findViewById<TextView>(R.id.cancelBtn).visibility = View.GONE
        } else {
            findViewById<TextView>(R.id.cancelBtn).text = text
            findViewById<TextView>(R.id.cancelBtn).visibility = View.VISIBLE
        }
        textcolor?.let {
            findViewById<TextView>(R.id.cancelBtn).setTextColor(it)

        }
        backcolor?.let {
            findViewById<TextView>(R.id.cancelBtn).setBackgroundColor(it)

        }
        return this
    }


    /**
     * Hides the title when text is null or empty; textcolor is still applied to the hidden view.
     */
    fun setTitle(text: String?, textcolor: Int? = null): TwoButtonStyle1Dialog {
        if (text.isNullOrEmpty()) {
            findViewById<TextView>(R.id.title).visibility = View.GONE
        } else {
            findViewById<TextView>(R.id.title).text = text
            findViewById<TextView>(R.id.title).visibility = View.VISIBLE
        }
        textcolor?.let {
            findViewById<TextView>(R.id.title).setTextColor(it)
        }
        return this
    }


    /**
     * Follows the same hide-or-show rule as setTitle, for the message text.
     */
    fun setmessage(text: String?, textcolor: Int? = null): TwoButtonStyle1Dialog {
        if (text.isNullOrEmpty()) {
            findViewById<TextView>(R.id.message).visibility = View.GONE
        } else {
            findViewById<TextView>(R.id.message).text = text
            findViewById<TextView>(R.id.message).visibility = View.VISIBLE
        }
        textcolor?.let {
            findViewById<TextView>(R.id.message).setTextColor(it)

        }
        return this
    }

}
