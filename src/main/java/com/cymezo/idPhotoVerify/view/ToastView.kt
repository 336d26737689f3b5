/*
 * Inflates the toast_view_hint layout into this frame and provides setters for its icon and
 * message; each setter looks up its child view by id on every call.
 */
package com.cymezo.idPhotoVerify.view

import android.content.Context
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import com.cymezo.idPhotoVerify.R

class ToastView(context: Context) : FrameLayout(context) {
    init {
        inflate(context, R.layout.toast_view_hint, this)
    }

    fun setImg(resc: Int)  {
         val view: ImageView =findViewById(R.id.img)
        view.setImageResource(resc)
    }

    fun showMessage(text: String) {
        val view = findViewById<TextView>(R.id.message)
        view.text = text
    }

}
