/*
 * A focusable popup that fills the width and wraps the height of the layout it inflates.
 */
package com.cymezo.idPhotoVerify.view

import android.content.Context
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.PopupWindow
import androidx.annotation.LayoutRes

open class BasePopup(context: Context, @LayoutRes resourceId: Int) : PopupWindow(
        LayoutInflater.from(context).inflate(resourceId, null),
        ViewGroup.LayoutParams.MATCH_PARENT,
        ViewGroup.LayoutParams.WRAP_CONTENT,
        true
) {

    /**
     * The parent only fixes which window the popup shows on; zero offsets put it flush against the
     * bottom.
     */
    fun show(parent: View) {
        showAtLocation(parent, Gravity.BOTTOM, 0, 0)
    }
}
