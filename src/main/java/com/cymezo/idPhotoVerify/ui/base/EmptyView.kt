/*
 * A LinearLayout created with the passed BaseActivity as its context.
 */
package com.cymezo.idPhotoVerify.ui.base

import android.widget.LinearLayout

class EmptyView(activity: BaseActivity) : LinearLayout(activity) {

    fun set(activity: BaseActivity) {
    }
}
