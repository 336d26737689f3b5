/*
 * Keeps the activity so that a popup's dismissal can rewrite that activity's window attributes.
 */
package com.cymezo.idPhotoVerify.ui.crop

import android.app.Activity
import android.widget.PopupWindow

/*
    弹窗消失时将主界面窗口的透明度恢复为完全不透明
*/
internal class CropPreviewDismissListener: PopupWindow.OnDismissListener {
    private val activity:Activity;

    constructor(activity:Activity) {
        this.activity=activity;
    }

    override fun onDismiss() {
        val lp=activity.window.attributes
        lp.alpha=1.0f
        // Reassigning the attributes applies the new alpha, because changing lp alone leaves the
        // window unchanged.
        activity.window.attributes=lp
    }
}
